/*
 * Serializable data holder with no logic: top-level scalar fields, a list of StoreVersion entries,
 * one SupportMinVersion and a list of strings. The nested classes are inner (not static), so each
 * keeps a reference to its HomedUpdateInfo and serializes it too.
 */
package com.vector.update_app.custom;

import java.io.Serializable;
import java.util.List;

public class HomedUpdateInfo implements Serializable {

    private int ret;
    private String modify_time;
    private String app_name;
    private String app_size;

    List<StoreVersion> app_store;

    public class StoreVersion implements Serializable {
        String major_version;
        String minor_version;
        String store_name;
        int version_code;
        String url;
        private String update_time;
    }

    SupportMinVersion min_version;

    public class SupportMinVersion implements Serializable {
        private String major_version;
        private String minor_version;
        int version_code;
    }

    List<String> update_content;

    String new_md5;

}
