/*
 * Drives the civilization-exposure report screen. It reaches the screen by tapping its column on
 * the recommend tab, adds pictures by answering the album or camera intent that the picture grid's
 * last cell starts, and submits. One test checks three things: an empty report text is refused, a
 * full report shows the success message and clears the text, and it leaves two picture URLs that
 * serve back each file's bytes. The other test checks that a cancelled camera shot leaves the grid
 * as it was. The screen setup, the looper runs and the activity following come from ReadNewsTest
 * and AppStartTest.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.melsadex.join.homed.mobile.yixing.news.ReadNewsTest;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The civilization-exposure report, opened from its column on the recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class CivilizationExposureTest {

    /** The report screen, opened from its column on the recommend tab. */
    private static CivilizationExposureActivity openReport(Application app) {
        MainActivity main = ReadNewsTest.mainScreen(app);
        // the column grid at the top of the recommend page (the tab row above it names the column too)
        ReadNewsTest.tap(main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.type_pager),
                "文明曝光台");
        // follow asserts that the tap started CivilizationExposureActivity and builds that
        // activity from the started intent.
        return AppStartTest.follow(main, CivilizationExposureActivity.class);
    }

    /** Chooses this picture from the album through the grid's last cell. */
    private static void choosePicture(Application app, CivilizationExposureActivity report, GridView grid, File picture) {
        // The grid shows one cell more than the chosen pictures (1 with none, 3 after two).
        // Building and clicking the last cell opens the popup whose gallery button is pressed
        // next.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picture_gallery).performClick();
        // Runs the main looper so that the popup's click has started the pick activity before its
        // intent is read.
        AppStartTest.run(300);
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's Uri as the result data, as an album app would.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void reportGoesOutWithTextPhoneAndPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CivilizationExposureActivity report = openReport(app);
        GridView grid = (GridView) report.findViewById(R.id.noScroll_GridView);
        for (String name : new String[]{"street.jpg", "wall.jpg"}) {
            File picture = new File(app.getCacheDir(), name);
            // Each file's bytes are its own name, so the body downloaded below shows which picture
            // a URL holds.
            Files.write(picture.toPath(), name.getBytes());
            choosePicture(app, report, grid, picture);
        }
        // The count is two chosen pictures plus the cell that adds more.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) report.findViewById(R.id.input_mail)).setText("13812345678");
        // Only the phone number is filled in, so the submit is refused and its message is read
        // from MessageDialog.message.
        report.findViewById(R.id.submit).performClick();
        assertEquals("提交内容不能为空，请重新输入！", MessageDialog.message);
        ((EditText) report.findViewById(R.id.input_feedback)).setText("路边乱堆垃圾");
        report.findViewById(R.id.submit).performClick();
        // Gives the picture uploads and the report's request three seconds of looper time to come
        // back.
        AppStartTest.run(3000);
        assertEquals("提交成功，您的意见我们将尽快处理！", MessageDialog.message);
        assertEquals("", ((EditText) report.findViewById(R.id.input_feedback)).getText().toString());
        // One URL is kept per uploaded picture.
        assertEquals(2, report.pictureUrlList.size());
        for (String url : report.pictureUrlList) {
            // Each URL is fetched over plain HTTP. Its body must be one of the two names, since
            // the order of uploads is not fixed.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                String body = new String(in.readAllBytes());
                assertTrue(body, body.equals("street.jpg") || body.equals("wall.jpg"));
            }
        }
    }

    @Test
    public void cancelledCameraKeepsThePictureChosenBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CivilizationExposureActivity report = openReport(app);
        GridView grid = (GridView) report.findViewById(R.id.noScroll_GridView);
        File picture = new File(app.getCacheDir(), "street.jpg");
        Files.write(picture.toPath(), "street.jpg".getBytes());
        choosePicture(app, report, grid, picture);
        // The count is one picture plus the adding cell, and it must stay 2 after the cancelled
        // shot.
        assertEquals(2, grid.getAdapter().getCount());

        // a phone without external storage: the camera is opened with no output file, then cancelled
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Camera permission is granted so that the camera button starts the capture intent
        // directly.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picture_camera).performClick();
        AppStartTest.run(300);
        Intent capture = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera answers with RESULT_CANCELED and no data intent.
        shadowOf(report).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(2, grid.getAdapter().getCount());
    }
}
