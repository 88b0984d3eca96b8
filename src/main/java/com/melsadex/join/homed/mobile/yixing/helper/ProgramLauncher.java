/*
 * Starts a screen for a content target chosen by a numeric type. Type 5 opens VideoView_TV with a
 * channel id, and 4 and 3 open VideoView_Movie by series id or by both video and series id. Type 2
 * opens ImageScaleActivity with a URL, 1 opens AdWebViewActivity, and 7 opens SubjectInfoActivity.
 * Both overloads use this mapping; the array form uses only the first element of each array, and
 * any other type starts nothing. These codes differ from ProgramOpener's, where 1 is a channel and
 * 2 a video.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.join.homed.mobile.yixing.ImageScaleActivity;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;

/**
 * 启动节目
 */
public final class ProgramLauncher {
    /**
     * Only type 1 checks the target for emptiness; every other type passes it through as given,
     * null included.
     */
    public static void launch(Context context, int type, String target) {
        if (type == 5) {
            Intent intent = new Intent(context, VideoView_TV.class);
            intent.putExtra("channelid", target);
            intent.putExtra("type", 1);

            intent.putExtra("finish", false);
            context.startActivity(intent);
        } else if (type == 4) {
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("series_id", target);
            // Type extra 98 is the same value ProgramOpener sends to VideoView_Movie in its 2/98
            // case.
            intent.putExtra("type", 98);

            // The cast stores this as a long extra, so the receiving activity must read it as a
            // long.
            intent.putExtra("action_param", (long) 10);
            intent.putExtra("finish", false);

            context.startActivity(intent);
        } else if (type == 3) {
            Intent intent = new Intent(context, VideoView_Movie.class);
            intent.putExtra("vodid", target);
            // The same target goes in as both vodid and series_id, unlike type 4, which sets only
            // series_id.
            intent.putExtra("series_id", target);
            intent.putExtra("type", 98);

            intent.putExtra("action_param", (long) 10);
            intent.putExtra("finish", false);

            context.startActivity(intent);
        } else if (type == 2) { // 图片
            Intent intent = new Intent(context, ImageScaleActivity.class);
            intent.putExtra("url", target);
            context.startActivity(intent);
        } else if (type == 1) {
            if (!TextUtils.isEmpty(target)) {
                Intent intent = new Intent(context, AdWebViewActivity.class);
                intent.putExtra("ad_url", target);
                context.startActivity(intent);
            }
        } else if (type == 7) { // 专题
            Intent intent = new Intent(context, SubjectInfoActivity.class);
            intent.putExtra("id", target);
            context.startActivity(intent);
        }


    }

    /**
     * Requires target to have at least one element whenever type does, since target[0] is read
     * without a length check. An empty type array returns at once, and an empty first target
     * returns before any type is tested, so the emptiness check for type 1 below always passes.
     */
    public static void launch(Context context, int[] type, String[] target) {
        if (type.length > 0) {

            if (TextUtils.isEmpty(target[0]))
                return;

            if (type[0] == 5) {
                Intent intent = new Intent(context, VideoView_TV.class);
                intent.putExtra("channelid", target[0]);
                intent.putExtra("type", 1);

                intent.putExtra("finish", false);
                context.startActivity(intent);
            } else if (type[0] == 4) {
                Intent intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("series_id", target[0]);
                intent.putExtra("type", 98);

                intent.putExtra("action_param", (long) 10);
                intent.putExtra("finish", false);

                context.startActivity(intent);
            } else if (type[0] == 3) {
                Intent intent = new Intent(context, VideoView_Movie.class);
                intent.putExtra("vodid", target[0]);
                intent.putExtra("series_id", target[0]);
                intent.putExtra("type", 98);

                intent.putExtra("action_param", (long) 10);
                intent.putExtra("finish", false);

                context.startActivity(intent);
            } else if (type[0] == 2) { // 图片
                Intent intent = new Intent(context, ImageScaleActivity.class);
                intent.putExtra("url", target[0]);
                context.startActivity(intent);
            } else if (type[0] == 1) {
                if (!TextUtils.isEmpty(target[0])) {
                    Intent intent = new Intent(context, AdWebViewActivity.class);
                    intent.putExtra("ad_url", target[0]);
                    context.startActivity(intent);
                }
            } else if (type[0] == 7) { // 专题
                Intent intent = new Intent(context, SubjectInfoActivity.class);
                intent.putExtra("id", target[0]);
                context.startActivity(intent);
            }
        }

    }
}
