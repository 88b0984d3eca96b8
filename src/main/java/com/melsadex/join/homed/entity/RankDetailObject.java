/*
 * Holds one rank's name, description and condition from a response, with a getter only for the
 * condition and its package list.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankDetailObject extends BaseResponse {

    @Expose
    private String rank_name;

    @Expose
    private String desc;

    @Expose
    private Condition condition;

    public Condition getCondition() {
        return condition;
    }

    public class Condition implements Serializable {

        /**
         * The JSON key "package" is a Java keyword, so it is mapped onto myPackage.
         */
        @Expose
        @SerializedName("package")
        private List<String> myPackage;

        public List<String> getMyPackage() {
            return myPackage;
        }
    }
}
