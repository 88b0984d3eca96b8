/*
 * Represents a membership-rank response. Under "rank_list", each VipInfo has a name, description,
 * id, a privilege pair and a VipCondition listing VipPackageInfo packages. Only the description
 * and condition are read through getters here.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VipListObject extends BaseResponse {

    @SerializedName("rank_list") @Expose private List<VipInfo> rank_list;
    @Expose private int total;

    public List<VipInfo> getRank_list() {
        return rank_list;
    }

    public class VipInfo implements Serializable {

        @Expose private String rank_name;
        @Expose private String desc;
        @Expose private VipCondition condition;
        @Expose private int rank_id;
        @Expose private privilege privilege;

        public VipCondition getCondition() {
            return condition;
        }

        public String getDesc() {
            return desc;
        }

    }

    public class VipCondition implements Serializable {

        @SerializedName("package") @Expose private List<VipPackageInfo> _package;

        public List<VipPackageInfo> get_package() {
            return _package;
        }
    }

    public class privilege implements Serializable {
        @Expose private String isvipad;
        @Expose private String isfreead;

    }
}
