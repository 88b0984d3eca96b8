/*
 * Robolectric tests that drive the QR scanner opened from the third tab by feeding it camera
 * frames made from chosen texts. CodeCamera shadows android.hardware.Camera and, instead of
 * delivering previews, keeps the one-shot callback the scanner registers; show() later answers
 * that callback with a frame holding the QR code of a text. Each scan therefore needs scanner()
 * first, which opens the scanner and readies its preview surface so that a callback is registered.
 * The tests then check the toast, the fragment or the started activity that the scanned text leads
 * to.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.account.AddAccountFragment;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
        /**
         * The callback from the scanner's latest setOneShotPreviewCallback; show() consumes it, so
         * each show() needs a fresh registration.
         */
        static Camera.PreviewCallback waiting;
        /**
         * The Camera that registered the callback, used by show() for the preview size and handed
         * back to the callback.
         */
        static Camera camera;
        @RealObject
        Camera real;

        /**
         * Replaces the real method, so no frame is delivered until a test calls show().
         */
        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            waiting = callback;
            camera = real;
        }

        /** The camera sees the code of the text. */
        static void show(String text) throws Exception {
            // The code is encoded as a square as tall as the preview, so it fits vertically; for a
            // 640x480 preview the matrix is 480x480 and columns 480 to 639 stay white.
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            // A YUV 4:2:0 frame: width*height luma bytes followed by half as many chroma bytes,
            // e.g. 640*480*3/2 = 460800; 128 everywhere makes the chroma neutral.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Dark modules become luma 0 and everything else 255; the width check keeps x
                    // inside the square matrix.
                    frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
                }
            }
            // The field is cleared before the callback runs, so a callback that registers again
            // from inside onPreviewFrame is kept rather than wiped afterwards.
            Camera.PreviewCallback callback = waiting;
            waiting = null;
            callback.onPreviewFrame(frame, camera);
            // Runs the app for 1000 ms so the decoded result is handled before the caller asserts.
            AppStartTest.run(1000);
        }
    }

    /** 扫一扫 of the find tab (shown), its camera allowed and its preview ready. */
    static QRZbarActivity scanner(MainActivity main) {
        // Granted before the tap, so the scanner finds the camera permission already held.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The first row of the list in the fragment tagged "tab3" is the one that opens the
        // scanner.
        ListView menu = main.getSupportFragmentManager().findFragmentByTag("tab3").getView()
                .findViewById(R.id.listview);
        menu.getChildAt(0).performClick();
        QRZbarActivity scanner = AppStartTest.follow(main, QRZbarActivity.class);
        // Creating the preview surface lets the scanner start its preview, which is where the
        // one-shot callback that show() needs gets registered.
        VodDetailTest.ready((SurfaceView) scanner.findViewById(R.id.preview_view));
        return scanner;
    }

    /** The scanner (from the find tab) showing the form of a scanned family code. */
    private static QRZbarActivity familyForm() throws Exception {
        // Paused for the same reason as in the first test.
        ShadowChoreographer.setPaused(true);
        QRZbarActivity scanner = scanner(MultiScreenTest.start(3));
        // A family code is JSON with homeid, accesstoken and devicetype; the first test shows it
        // opens AddAccountFragment.
        CodeCamera.show("{\"homeid\":101,\"accesstoken\":\"TOKEN50000101\",\"devicetype\":3}");
        return scanner;
    }

    /** A backend of its own: a scanned family code adds a member. */
    @BeforeClass
    public static void backend() {
        // Configures the backend for this class only; sharedBackend puts back the plain setup
        // after the last test.
        TestBackend.without("a member added");
    }

    @AfterClass
    public static void sharedBackend() {
        TestBackend.without();
    }

    /**
     * All three codes go through one scanner, so each show() depends on the scanner registering a
     * new preview callback after handling the previous frame.
     */
    @Test
    public void scannerHandlesFamilyProgrammeAndUnknownCodes() throws Exception {
        // frames come with the clock, so that the scanner's endless spinner does not hold it still
        ShadowChoreographer.setPaused(true);
        MainActivity main = MultiScreenTest.start(3);
        QRZbarActivity scanner = scanner(main);

        // Neither JSON nor a share link: only a toast appears and no form fragment is added.
        CodeCamera.show("hello");
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code) == null);

        CodeCamera.show("{\"homeid\":101,\"accesstoken\":\"TOKEN50000101\",\"devicetype\":3}");
        assertTrue(scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code)
                instanceof AddAccountFragment);
        // Closing the form returns to scanning before the next code is shown.
        scanner.onBackPressed();

        // A share link with videoid and type in its query; the scanner starts an intent that the
        // test runs as TransferActivity.
        CodeCamera.show(AppConfig.shareUrl + "?appname=x&videoid=1000000001&videoname=y&type=2");
        Intent transfer = shadowOf(scanner).getNextStartedActivity();
        // Robolectric only records started intents, so the activity is built by hand from the
        // recorded one.
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
        AppStartTest.run(1500);
        Intent play = shadowOf(t).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("1000000001", play.getStringExtra("vodid"));
        // The play intent carries the video id from the link and 24 as its action_param.
        assertEquals(24L, play.getLongExtra("action_param", -1));
    }

    /** A family code's form told of a too short user name keeps the form and what was typed. */
    @Test
    public void familyFormKeepsItsInputAfterATooShortName() throws Exception {
        QRZbarActivity scanner = familyForm();
        View form = scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code).getView();
        ((TextView) form.findViewById(R.id.input_username)).setText("xq");
        ((TextView) form.findViewById(R.id.input_nickname)).setText("小强");
        // "xq" is two characters, under the four the tip asks for.
        form.findViewById(R.id.apply_family).performClick();
        AppStartTest.run(100);
        assertEquals("用户名不能少于4个字符", ((TextView) ((MessageDialog) scanner.getSupportFragmentManager()
                .findFragmentByTag("autotipDialog")).getView().findViewById(R.id.dialog_content)).getText().toString());
        // Runs past the tip's closing time to show that neither the scanner nor the typed name is
        // lost.
        AppStartTest.run(1500);
        assertFalse(scanner.isFinishing());
        assertEquals("xq", ((TextView) form.findViewById(R.id.input_username)).getText().toString());
    }

    /** The form's tip, which closes itself after a second, is left with the scanner before that. */
    @Test
    public void familyFormTipClosesAfterTheScannerIsLeft() throws Exception {
        QRZbarActivity scanner = familyForm();
        scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code).getView()
                .findViewById(R.id.apply_family).performClick();
        AppStartTest.run(100);
        // Pausing and saving state by hand puts the fragment manager into its saved state while
        // the tip is still open; the tip must still be removed when its timer fires.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(scanner);
        instrumentation.callActivityOnSaveInstanceState(scanner, new Bundle());
        AppStartTest.run(1500);
        assertTrue(scanner.getSupportFragmentManager().findFragmentByTag("autotipDialog") == null);
    }

    /** The code 家庭成员 (我的 tab) draws, scanned: its form adds a member to the home, who logs in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void familyCodeAddsAMemberWhoLogsIn() throws Exception {
        // Paused for the same reason as in the first test; NATIVE graphics give real bitmap
        // pixels, which the QR code drawn by the app needs in order to be decoded.
        ShadowChoreographer.setPaused(true);
        MainActivity main = AccountTest.myTab("zhangsan", "50000101", "123456", "101");
        ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab4").getView()
                .findViewById(R.id.WeightGridLayout)).getChildAt(0).performClick();
        MyHomeActivity family = AppStartTest.follow(main, MyHomeActivity.class);
        AppStartTest.run(1500);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) family.findViewById(R.id.image_code)).getDrawable()).getBitmap();
        // ARGB pixels are read row by row, binarized and decoded with ZXing; the resulting text is
        // then fed to the scanner's camera.
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels)))).getText();

        // Switches to the fourth title, whose fragment tagged "tab3" holds the list used by
        // scanner().
        main.titleViews.get(3).performClick();
        AppStartTest.run(500);
        QRZbarActivity scanner = scanner(main);
        CodeCamera.show(code);
        View form = scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_code).getView();
        // Submitted empty first, which must bring up the empty-name tip.
        form.findViewById(R.id.apply_family).performClick();
        AppStartTest.run(100);
        assertEquals("用户名不能为空！", ((TextView) ((MessageDialog) scanner.getSupportFragmentManager()
                .findFragmentByTag("autotipDialog")).getView().findViewById(R.id.dialog_content)).getText().toString());
        ((TextView) form.findViewById(R.id.input_username)).setText("xiaoqiang");
        ((TextView) form.findViewById(R.id.input_nickname)).setText("小强");
        form.findViewById(R.id.apply_family).performClick();
        // After a valid submit the "clearcache" dialog appears; its right button leads to
        // LoginActivity.
        AppStartTest.run(2000);
        ((MessageDialog) scanner.getSupportFragmentManager().findFragmentByTag("clearcache")).getView()
                .findViewById(R.id.dialog_right).performClick();
        LoginActivity login = AppStartTest.follow(scanner, LoginActivity.class);
        AppStartTest.run(1000);
        login.findViewById(R.id.login).performClick();
        AppStartTest.run(3000);
        assertEquals("xiaoqiang", AppConfig.username);
        // the new member's home (at the stand-in) is zhangsan's, 101
        String members = AccountTest.call("account/user/get_list?accesstoken=" + AppConfig.accessToken);
        // The response body is the assertion message, so a failure shows the member list that was
        // returned.
        assertTrue(members, members.contains("\"user_name\":\"zhangsan\""));
    }
}
