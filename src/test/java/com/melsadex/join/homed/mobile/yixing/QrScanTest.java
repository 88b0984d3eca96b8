package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.AddAccountFragment;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 扫一扫 of the find tab: a family's code, a programme's code and a code it does not know. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrScanTest.CodeCamera.class)
public class QrScanTest {

    /** Stands in for the camera: the scanner waiting for a frame gets one that shows a QR code. */
    @Implements(Camera.class)
    public static class CodeCamera extends ShadowCamera {
        static Camera.PreviewCallback waiting;
        static Camera camera;
        @RealObject
        Camera real;

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            waiting = callback;
            camera = real;
        }

        /** The camera sees the code of the text. */
        static void show(String text) throws Exception {
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
                }
            }
            Camera.PreviewCallback callback = waiting;
            waiting = null;
            callback.onPreviewFrame(frame, camera);
            AppStartTest.run(1000);
        }
    }

    @Test
    public void scannerHandlesFamilyProgrammeAndUnknownCodes() throws Exception {
        // frames come with the clock, so that the scanner's endless spinner does not hold it still
        ShadowChoreographer.setPaused(true);
        MainActivity main = MultiScreenTest.start(3);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ListView menu = main.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.listview);
        menu.getChildAt(0).performClick();
        QRZbarActivity scanner = AppStartTest.follow(main, QRZbarActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }

        CodeCamera.show("hello");
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code) == null);

        CodeCamera.show("{\"homeid\":101,\"accesstoken\":\"TOKEN50000101\",\"devicetype\":3}");
        assertTrue(scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code)
                instanceof AddAccountFragment);
        scanner.onBackPressed();

        CodeCamera.show(AppConfig.shareUrl + "?appname=x&videoid=1000000001&videoname=y&type=2");
        Intent transfer = shadowOf(scanner).getNextStartedActivity();
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
        AppStartTest.run(1500);
        Intent play = shadowOf(t).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("1000000001", play.getStringExtra("vodid"));
        assertEquals(24L, play.getLongExtra("action_param", -1));
    }
}
