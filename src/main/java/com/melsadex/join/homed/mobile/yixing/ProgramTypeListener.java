/*
 * Parses the program type list fetched by loadProgramTypes and stores its first entry as the
 * application's program type. A null body, a body Gson cannot parse, or a missing or empty list
 * leaves the stored value unchanged, and no error is reported.
 */
package com.melsadex.join.homed.mobile.yixing;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;

final class ProgramTypeListener implements JSONApiHelper.StringResponseListener {
    final SplashActivity activity;

    ProgramTypeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String content) {
        System.err.println("--------------programtype content:" + content);
        if (null != content) {
            Gson gson = new GsonBuilder().create();
            TypeListObject obj;
            // A JsonParseException is turned into null, so malformed JSON takes the same no-op
            // path as an empty reply.
            try {
                obj = gson.fromJson(content, TypeListObject.class);
            } catch (JsonParseException e) {
                obj = null;
            }
            if (obj != null && obj.getType_list() != null && obj.getType_list().size() > 0) {
                MobileApplication.setProgramType(obj.getType_list().get(0));
            }
        }
    }
}
