/*
 * Drives the subject page's share dialog under Robolectric along two paths: sharing to family
 * members and sharing to Weibo. shareDialog does the set-up both tests need. It runs the start-up
 * service, skips the splash screen with the account from AppStartTest.zhangsan(), opens subject
 * 2100000001 and clicks its share button. It then returns the dialog found by its fragment tag.
 * Each test clicks one entry of that dialog and checks the screen or log that the click leads to.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.shareapi.WeiboShareHandler;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareDialog;
import com.melsadex.join.mobile.service.InitializeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a subject from its page: to the family through the member list, and to Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Starts the app as zhangsan, with its start-up service run, and opens the subject page's share dialog. */
    private PortalShareDialog shareDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService hands back the service intent the application started. Running it
        // through handleIntent does that service's work on this thread, before the splash is
        // skipped.
        Intent init = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(InitializeService.class, init).create().handleIntent();
        SplashActivity splash = AppStartTest.skipSplash(app, AppStartTest.zhangsan());
        // This guards the set-up: if the splash did not move on to MainActivity, the later steps
        // would fail with a less clear message.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        SubjectInfoActivity subject = Robolectric.buildActivity(SubjectInfoActivity.class,
                new Intent(app, SubjectInfoActivity.class).putExtra("id", "2100000001")).setup().get();
        // Time is run after the subject page is set up, so its content is in place before the
        // share button is clicked.
        AppStartTest.run(1500);
        subject.findViewById(R.id.title_right_share).performClick();
        AppStartTest.run(200);
        // The dialog is looked up by the tag it was shown with. A different tag would make this
        // return null, and each test would then fail on getView.
        return (PortalShareDialog) subject.getSupportFragmentManager().findFragmentByTag("PortalShareDialog");
    }

    @Test
    public void familyShareGoesToTheMembersPickedByName() {
        PortalShareDialog dialog = shareDialog();
        // WeChat and QQ are not installed here
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linear_wx1).getVisibility());
        dialog.getView().findViewById(R.id.linear_family).performClick();
        AppStartTest.run(1500);
        MyHomeActivity home = AppStartTest.follow(dialog.getActivity(), MyHomeActivity.class);
        AppStartTest.run(1500);
        ListView members = (ListView) home.findViewById(R.id.member_list);
        // Before any filtering, two members are listed. A name that matches nobody hides the list
        // instead of showing it empty, and a matching name narrows it to one row.
        assertEquals(2, members.getAdapter().getCount());
        EditText name = (EditText) home.findViewById(R.id.name_input);
        name.setText("nobody");
        assertEquals(View.GONE, members.getVisibility());
        name.setText("xiaomei");
        assertEquals(1, members.getAdapter().getCount());
        members.getAdapter().getView(0, null, members).performClick();
        // Tapping the row puts that member's display name into the input, with its leading spaces
        // and trailing semicolon, in place of the typed filter text.
        assertEquals("  小美;", name.getText().toString());
        home.findViewById(R.id.title_right).performClick();
        AppStartTest.run(200);
        // The title button shows the confirmation fragment under the tag share, and the share
        // button on that fragment sends the share.
        ShareMemberFragment confirm = (ShareMemberFragment) home.getSupportFragmentManager().findFragmentByTag("share");
        confirm.getView().findViewById(R.id.share).performClick();
        AppStartTest.run(1500);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // After the success toast the member page finishes itself.
        assertTrue(home.isFinishing());
    }

    @Test
    public void weiboShareReachesItsHandler() {
        PortalShareDialog dialog = shareDialog();
        dialog.getView().findViewById(R.id.linear_weibo).performClick();
        AppStartTest.run(1500);
        // This passes when at least one WeiboShareHandler log line starts with onWeiboException,
        // which shows the click reached the handler. assertFalse over noneMatch has the same
        // meaning as assertTrue over anyMatch.
        assertFalse(ShadowLog.getLogsForTag(WeiboShareHandler.class.getSimpleName()).stream()
                .noneMatch(log -> log.msg.startsWith("onWeiboException")));
    }
}
