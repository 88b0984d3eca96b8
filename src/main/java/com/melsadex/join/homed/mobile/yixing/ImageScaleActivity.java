/*
 * Shows one image full-screen with pinch zoom, loaded from the "url" extra. On back, when the
 * "home" extra is false, MainActivity is restarted as a fresh task before this screen finishes.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.melsadex.android.net.imgcache.ImageLoader2;

import uk.co.senab.photoview.PhotoView;

public class ImageScaleActivity extends Activity {
    PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoView = new PhotoView(this);

        String url = getIntent().getStringExtra("url");
        // Sized to the display's full width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        photoView.setLayoutParams(params);
        // Without a URL the view is shown empty.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.getInstance(photoView.getContext()).loadImage(url, photoView);
        }
        setContentView(photoView);
    }

    @Override
    public void onBackPressed() {
        // "home" defaults to true, so an intent without it just finishes. False starts
        // MainActivity with NEW_TASK and CLEAR_TASK, which makes it the only activity in its task.
        if (!getIntent().getBooleanExtra("home", true)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
        super.onBackPressed();
    }
}
