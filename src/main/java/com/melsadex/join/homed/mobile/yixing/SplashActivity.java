/*
 * Drives the app's launch screen. onCreate binds views, builds a Handler, and starts a permission
 * chain: storage (code 100), then phone state (code 200), then auto-login and checkFirstRun. On
 * the first run of a version a guide pager appears, and jumpToNextScreen does nothing while it
 * shows. Otherwise message 1 either shows the loaded ads in a flipper or moves on, and message 2
 * ticks once a second to update the countdown and flip ads at their cumulative end times. The
 * listener classes read and set its package-private fields directly.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.api.UserPrefs;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.UserRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.homed.mobile.yixing.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.yixing.helper.LoginResultListener;
import com.melsadex.join.homed.mobile.yixing.helper.LoginRetryListener;
import com.melsadex.join.homed.mobile.yixing.helper.AutoLoginHandler;
import com.melsadex.join.homed.mobile.yixing.helper.CommonUtils;
import com.melsadex.join.homed.mobile.yixing.helper.Logger;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.yixing.widget.CirclePageIndicator;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 开屏页面
 */
public class SplashActivity extends Activity {

    /**
     * Views bound in onCreate. WelcomeShowRunnable swaps normalView for welcomeView, viewPager
     * holds the guide, and adFlipper holds the ad images.
     */
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    ViewFlipper adFlipper;
    ImageView defaultImage;
    TextView skipText;
    View normalView;
    View welcomeView;

    // 首次是否运行应用
    private final String firstRunKeyPrefix = "is_frist_";
    /**
     * Preferences file in which checkFirstRun keeps one boolean per app version, keyed by
     * firstRunKeyPrefix plus the version name.
     */
    private final String prefsName = "sp_welcome_yixing";
    SharedPreferences prefs;

    /**
     * Message 1 starts the ads or leaves the splash, and message 2 is the one-second countdown
     * tick. SkipClickListener removes both, the login redirects remove message 1, and onDestroy
     * clears everything.
     */
    Handler handler;

    /**
     * One drawable per guide page; the array length is the page count, and the last page also
     * shows the enter text.
     */
    int[] guideImages = new int[]{R.drawable.app_start1, R.drawable.app_start2
            , R.drawable.app_start3, R.drawable.app_start4};
    /**
     * Filled by AdListCallback: adImageViews[i] shows adList[i], and adEndTimes[i] is the running
     * total of show_time up to and including item i.
     */
    List<AdListResp.AdItem> adList;
    ImageView[] adImageViews;
    int[] adEndTimes;
    /**
     * Sum of all show_time values; the countdown shows adTotalTime minus elapsedSeconds. Example:
     * show times 3 and 5 give adEndTimes {3, 8} and a total of 8.
     */
    int adTotalTime = 0;
    // 广告已播放时间（秒）
    private int elapsedSeconds = 0;
    // 当前播放广告
    private int currentAdIndex = 0;
    /**
     * Set when an ad is tapped or a jump has already run; the last tick checks it so it does not
     * jump again.
     */
    boolean adHandled = false;
    /**
     * Set by AdListCallback; decides whether the skip countdown text is visible.
     */
    boolean hasAd = false;
    boolean jumpAdFlag = false;
    /**
     * While true, jumpToNextScreen does nothing, so delayed replies cannot leave the guide. The
     * last guide page's button clears it.
     */
    boolean guideShowing = false;
    /**
     * Set by autoLogin once it has opened LoginActivity itself, so jumpToNextScreen does not open
     * a second one.
     */
    boolean loginRedirected = false;

    /**
     * The handler must be created before requestStoragePermission runs, because the permission
     * callbacks later post messages to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splashview);
        normalView = findViewById(R.id.nomal_view);
        welcomeView = findViewById(R.id.welcome_view);
        defaultImage = (ImageView) findViewById(R.id.default_img);
        adFlipper = (ViewFlipper) findViewById(R.id.flipper);
        skipText = (TextView) findViewById(R.id.time);
        viewPager = (ViewPager) findViewById(R.id.splash_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.splashe_indicator);

        BaseApplication app = MobileApplication.app;

        handler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (jumpAdFlag) {
                        adHandled = true;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("jumpAd", false);
                        editor.commit();
                        Log.d("SplashActivity", "----line 121");
                        jumpToNextScreen();
                        return;
                    }
                    // Message 1 is removed because it can be queued twice, once from checkFirstRun
                    // and once from PhoneStatePermissionListener. This keeps the ad setup, or the
                    // jump to the next screen, from running again.
                    removeMessages(1);
                    // Ads are present only if AdListCallback filled adList before this message
                    // fired; otherwise the splash moves on at once.
                    if (adList != null && adList.size() > 0) {
                        // Views are added in list order, so flipper child i matches adList[i]. A
                        // view with no drawable yet gets a new load request first.
                        for (int i = 0; i < adImageViews.length; i++) {
                            Drawable drawable = adImageViews[i].getDrawable();
                            if (drawable != null) {
                                adFlipper.addView(adImageViews[i]);
                            } else {
                                ImageLoader2.getInstance(SplashActivity.this).displayImage(adList.get(i).ad_url, adImageViews[i]);
                                adFlipper.addView(adImageViews[i]);
                            }
                        }
                        // Only the first view gets a listener here; later views get theirs when
                        // the tick flips to them. The tag set in addAdImage maps a view back to
                        // its list index, and a link_type of 0 or less makes a tap do nothing.
                        adFlipper.getCurrentView().setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int position = (Integer) v.getTag();
                                        int link_type = adList.get(position).link_type;
                                        if (link_type > 0) {
                                            String url = adList.get(position).url;
                                            openAdTarget(link_type, url);
                                            adHandled = true;
                                            finish();
                                        }
                                    }
                                });

                        if (hasAd) {
                            skipText.setVisibility(View.VISIBLE);
                        }
                        adFlipper.setVisibility(View.VISIBLE);
                        defaultImage.setVisibility(View.GONE);
                        // Starts the tick immediately, with elapsedSeconds still at 0.
                        sendEmptyMessage(2);
                    } else {
                        // With no ads, a pending external link takes over. The method returns
                        // without jumping, because handleViewIntent has already started or
                        // requested the target.
                        if (handleViewIntent(getIntent())) {
                            Log.i("SplashActivity", "----return SplashActivity");
                            return;
                        }
                        Log.d("SplashActivity", "----line 155");
                        jumpToNextScreen();
                    }
                } else {
                    if (!hasAd) {
                        skipText.setVisibility(View.GONE);
                    }
                    // Example: a total of 8 with 3 seconds elapsed shows 5 before the skip label.
                    skipText.setText((adTotalTime - elapsedSeconds) + " 跳过广告>>");
                    reloadAdImages();
                    // The next ad is shown once the elapsed time reaches or passes the current
                    // ad's cumulative end time. elapsedSeconds grows by one per tick.
                    if (elapsedSeconds >= adEndTimes[currentAdIndex]) {
                        // Trace with end times {3, 8}. Ticks at 0 to 2 only reschedule. At 3 the
                        // flipper moves to ad 1. At 8 there is no further ad, so the splash leaves
                        // unless a link or a tapped ad has handled it.
                        if (currentAdIndex < adList.size() - 1) {
                            currentAdIndex++;
                            adFlipper.showNext();
                            // The tag check makes sure the listener's Integer cast has an index to
                            // read.
                            if (adFlipper.getCurrentView().getTag() != null) {
                                adFlipper.getCurrentView().setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int position = (Integer) v.getTag();
                                                int link_type = adList
                                                        .get(position).link_type;
                                                if (link_type > 0) {
                                                    String url = adList.get(
                                                            position).url;
                                                    openAdTarget(link_type, url);
                                                    adHandled = true;
                                                    finish();
                                                }
                                            }
                                        });
                            }
                            this.sendEmptyMessageDelayed(2, 1000);
                        } else {
                            if (handleViewIntent(getIntent())) {
                                return;
                            }
                            if (adHandled) {
                                return;
                            }
                            Log.d("SplashActivity", "----line 208");
                            jumpToNextScreen();
                        }
                    } else {
                        this.sendEmptyMessageDelayed(2, 1000);
                    }
                    // The counter is incremented after the checks, so the first tick compares
                    // against 0 elapsed seconds.
                    elapsedSeconds++;
                }
            }
        };
        requestStoragePermission();
    }

    /**
     * Drops every pending message, so no tick or delayed jump runs on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Runs on every tick. Any flipper child still without a drawable gets a new load request and
     * is removed and reinserted at the same index. This relies on child i, adList[i] and
     * adImageViews[i] being the same item, as message 1 sets them up.
     */
    protected void reloadAdImages() {
        for (int i = 0; i < adFlipper.getChildCount(); i++) {
            ImageView imageView = (ImageView) adFlipper.getChildAt(i);
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                ImageLoader2.getInstance(SplashActivity.this).displayImage(adList.get(i).ad_url, adImageViews[i]);
                adFlipper.removeViewAt(i);
                adFlipper.addView(imageView, i);
            }
        }
    }

    /**
     * First step of the permission chain, using request code 100. A grant moves on to the
     * phone-state request, and a denial shows the dialog whose buttons retry or exit.
     * RetryStorageClickListener calls this again.
     */
    final void requestStoragePermission() {
        AndPermission.with(this).requestCode(100).permission(Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                Logger.info("applyStoragePermission onSucceed");
                if (requestCode == 100) {
                    requestPhoneStatePermission();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                Logger.info("applyStoragePermission onFailed");
                if (requestCode == 100) {
                    showStorageDeniedDialog();
                }
            }
        }).start();
    }

    /**
     * Request code 200 must match the check in PhoneStatePermissionListener, which only acts on
     * that code.
     */
    void requestPhoneStatePermission() {
        AndPermission.with(this).requestCode(200).permission("android.permission.READ_PHONE_STATE")
                .callback(new PhoneStatePermissionListener(this)).start();
    }

    /**
     * Builds a confirm dialog that cannot be cancelled, so the user must choose retry or exit. Its
     * width is 80 percent of the screen width; for example, 1080 px gives 864 px.
     */
    void showStorageDeniedDialog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(view);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = (int) (displayMetrics.widthPixels * 0.8);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        ((TextView) view.findViewById(R.id.msg))
                .setText(String.format(Locale.getDefault(),
                        "不开启存储权限将会关闭%s，\n确定不开启吗？",
                        getResources().getString(R.string.app_name)));
        TextView confirmText = (TextView) view.findViewById(R.id.right);
        TextView cancelText = (TextView) view.findViewById(R.id.left);
        cancelText.setText("取消");
        confirmText.setText("确定");
        // The left button retries the request and the right one finishes the activity.
        cancelText.setOnClickListener(new RetryStorageClickListener(this, dialog));
        confirmText.setOnClickListener(new ExitClickListener(this, dialog));
    }

    /**
     * The first-run flag is keyed by version name, so each new version shows the guide once. If
     * the version cannot be read, the fixed string SP_WELCOME is used in its place.
     */
    void checkFirstRun() {
        String version = "SP_WELCOME";
        try {
            version = MobileApplication.app.getPackageManager()
                    .getPackageInfo(MobileApplication.app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install shows the guide. The flag is cleared
        // immediately, so restarting during the guide takes the normal path.
        if (sp.getBoolean(firstRunKeyPrefix + version, true)) {
            guideShowing = true;
            viewPager.setAdapter(new GuidePagerAdapter());
            pageIndicator.setViewPager(viewPager);
            normalView.postDelayed(new WelcomeShowRunnable(this), 500);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(firstRunKeyPrefix + version, false);
            editor.commit();
        } else {
            guideShowing = false;
            // Normal path: queue message 1 for three seconds later and enable skipping. The
            // first-run path queues nothing here and leaves the skip text without a listener.
            handler.sendEmptyMessageDelayed(1, 3000);
            skipText.setOnClickListener(new SkipClickListener(this));
        }
    }

    /**
     * Common exit used by the handler and the link listeners. While the guide shows, it does
     * nothing. Otherwise a non-negative AppConfig.userId opens MainActivity in a new cleared task,
     * and a negative one opens LoginActivity unless autoLogin already did. The activity finishes
     * in every case except the guide.
     */
    void jumpToNextScreen() {
        if (guideShowing) {
            Logger.info("正在显示引导页，不跳转");
        } else {
            if (AppConfig.userId >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (!loginRedirected) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("autoLoginFailed", true);
                intent.putExtra("PARAM_IS_FROM_SplashActivity", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            finish();
        }
    }

    /**
     * Builds the full-screen view for one ad and starts loading its image; the click listeners
     * read back the Integer tag. show_time is parsed as whole seconds, and a non-numeric value
     * throws NumberFormatException. Call it in index order, because each end time adds to the
     * running total.
     */
    void addAdImage(int index) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader2.getInstance(this).displayImage(adList.get(index).ad_url, imageView);
        imageView.setTag(Integer.valueOf(index));
        adImageViews[index] = imageView;
        adTotalTime = Integer.parseInt(adList.get(index).show_time) + adTotalTime;
        adEndTimes[index] = adTotalTime;
    }

    /**
     * Maps an ad link_type to a target screen. Type 5 opens VideoView_TV with the target as
     * channel id. Types 4 and 3 open VideoView_Movie, and 3 also passes the target as vodid. Type
     * 2 opens ImageScaleActivity with the target as url. Type 1 opens AdWebViewActivity, but only
     * for a non-empty target. Any other value starts nothing, and the caller still finishes.
     */
    void openAdTarget(int linkType, String target) {
        if (linkType == 5) {
            Intent intent = new Intent(this, VideoView_TV.class);
            intent.putExtra("channelid", target);
            intent.putExtra("type", 1);
            intent.putExtra("home", false);
            startActivity(intent);
        } else if (linkType == 4) {
            Intent intent = new Intent(this, VideoView_Movie.class);
            intent.putExtra("series_id", target);
            intent.putExtra("type", 98);
            intent.putExtra("action_param", 10L);
            intent.putExtra("home", false);
            startActivity(intent);
        } else if (linkType == 3) {
            Intent intent = new Intent(this, VideoView_Movie.class);
            intent.putExtra("vodid", target);
            intent.putExtra("series_id", target);
            intent.putExtra("type", 98);
            intent.putExtra("action_param", 10L);
            intent.putExtra("home", false);
            startActivity(intent);
        } else if (linkType == 2) {
            Intent intent = new Intent(this, ImageScaleActivity.class);
            intent.putExtra("url", target);
            intent.putExtra("home", false);
            startActivity(intent);
        } else if (linkType == 1 && !TextUtils.isEmpty(target)) {
            Intent intent = new Intent(this, AdWebViewActivity.class);
            intent.putExtra("ad_url", target);
            intent.putExtra("home", false);
            startActivity(intent);
        }
    }

    // 处理外部链接打开的页面，已处理时返回 true
    boolean handleViewIntent(Intent intent) {
        // Only a VIEW intent with a data URI that has a non-empty id and a type query parameter
        // counts. Types 2/98 and 4/99 start a lookup whose listener later opens the player or
        // jumps on. Types 1, 21 and 8 open a screen at once and finish. An unknown type returns
        // false. True also covers the lookup cases, so callers stop and leave the rest to the
        // listener. Example: type=21 and id=7 opens SubjectInfoActivity with id 7.
        boolean handled = false;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                Log.d("SplashActivity", "url:" + data.toString());
                String id = data.getQueryParameter("id");
                String type = data.getQueryParameter("type");
                Log.d("SplashActivity", "itype: " + type + "   id:" + id);
                if (!TextUtils.isEmpty(id) && type != null) {
                    if (type.equals("2") || type.equals("98")) {
                        ApiManager.getInstance().getVideoInfo(id, new VideoIdListener(this, id));
                    } else if (type.equals("4") || type.equals("99")) {
                        ApiManager.getInstance().getEventInfo(id, 0, true, new EventDetailListener(this));
                    } else if (type.equals("1")) {
                        Intent target = new Intent(this, VideoView_TV.class);
                        target.putExtra("channelid", id);
                        target.putExtra("type", 1);
                        target.putExtra("action_param", 24L);
                        target.putExtra("home", false);
                        startActivity(target);
                        finish();
                    } else if (type.equals("21")) {
                        Intent target = new Intent(this, SubjectInfoActivity.class);
                        target.putExtra("id", id);
                        target.putExtra("home", false);
                        startActivity(target);
                        finish();
                    } else if (type.equals("8")) {
                        Intent target = new Intent(this, ReadNewsActivity.class);
                        target.putExtra("news_id", id);
                        target.putExtra("home", false);
                        startActivity(target);
                        finish();
                    } else {
                        return handled;
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Requests the ad list asynchronously. AdListCallback fills the ad fields, and message 1 only
     * sees them if this reply arrived first.
     */
    void loadAdList() {
        ApiManager.getInstance().getAdList("3011", null, AdListResp.class, new AdListCallback(this));
    }

    /**
     * Fetches the program type list with label 0 and the current access token, using the NoCache
     * callback type. ProgramTypeListener stores the first entry.
     */
    void loadProgramTypes() {
        String url = AppConfig.homedBaseUrl + "homed/programtype/get_list";
        RequestParams params = new RequestParams();
        params.put("label", "0");
        params.put("accesstoken", AppConfig.accessToken);
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,
                new ProgramTypeListener(this));
    }

    /**
     * Builds an AutoLoginHandler whose callback receives a result code, then starts the login
     * itself. Result 3 loads ads. Results 2 and 1 cancel message 1, set loginRedirected and open
     * LoginActivity; result 2 also passes the credentials for validation. Result 4 runs
     * LoginManager.login, then loads ads on either outcome, and program types as well on success.
     * This method sends 1 when there is no network and 4 when autologin is off or no users are
     * stored.
     */
    public void autoLogin() {
        Log.i("SplashActivity", "new version SplashActivity 2017.03.28");
        AutoLoginHandler autoLoginHandler = new AutoLoginHandler(new AutoLoginHandler.LoginCallback() {
            @Override
            public void onLoginResult(int result, String username, String password) {
                Log.d("SplashActivity", "---code  username:" + result + "  " + username);

                // A launch is reported for every result, before the code branches.
                UserActionPoster.getInstance(SplashActivity.this).reportLaunch();

                if (result == 3) {
                    loadAdList();
                } else if (result == 2) {
                    Log.d("SplashActivity", "need validate");
                    // Removing message 1 stops the delayed ad or jump step from running after this
                    // redirect.
                    handler.removeMessages(1);
                    loginRedirected = true;
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    i.putExtra("auto_validate", true);
                    i.putExtra("username", username);
                    i.putExtra("pwd", password);
                    i.putExtra("PARAM_IS_FROM_SplashActivity", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else if (result == 1) {
                    Log.d("SplashActivity", "need jump");
                    handler.removeMessages(1);
                    loginRedirected = true;
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    i.putExtra("autoLoginFailed", true);
                    i.putExtra("PARAM_IS_FROM_SplashActivity", true);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else if (result == 4) {
                    LoginManager.getInstance(SplashActivity.this).login(new LoginManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            Logger.info("SplashActivity", "Tourist complete");
                            loadAdList();

                            // 加载分类列表
                            loadProgramTypes();
                        }

                        @Override
                        public void onLoginFailed() {
                            Logger.d("SplashActivity", "Tourist onFailure");
                            Toast.makeText(SplashActivity.this, "初始化信息失败！", Toast.LENGTH_SHORT)
                                    .show();
                            loadAdList();
                        }
                    });
                }
            }
        });
        // The last row returned by getAllUsers supplies the account and password.
        List<UserRow> users = dbHelper.getInstance(autoLoginHandler.context).getAllUsers();
        if (autoLoginHandler.context.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).getBoolean("autologin", true)
                && users.size() != 0) {
            UserRow lastUser = users.get(users.size() - 1);
            String account = lastUser.username;
            String password = lastUser.pwd;
            if (!CommonUtils.isNetworkAvailable()) {
                ToastUtil.showToast(autoLoginHandler.context,
                        autoLoginHandler.context.getResources().getString(R.string.network_disconnection));
                if (autoLoginHandler.callback != null) {
                    autoLoginHandler.callback.onLoginResult(1, null, null);
                }
            } else {
                UserPrefs.getInstance(autoLoginHandler.context).begin();
                // The encrypted password is saved to user prefs before either login call is made.
                UserPrefs.getInstance(autoLoginHandler.context).put("password", CommonUtil.encrypt(password));
                UserPrefs.getInstance(autoLoginHandler.context).commit();
                // With API login on, an account matching ^1[0-9]{10}$, such as 12345678901, is
                // sent as type 3 and any other account as type 2. LoginRetryListener handles the
                // reply.
                if (AppConfig.useApiLogin) {
                    // 手机号与普通账号使用不同的账号类型
                    ApiManager.getInstance().login(autoLoginHandler.context, "yuj",
                            Pattern.matches("^1[0-9]{10}$", account) ? 3 : 2, account, password, "",
                            Logininfo.class, new LoginRetryListener(autoLoginHandler, account, password));
                } else {
                    // Otherwise a direct account/login call goes through the ServiceHelper from
                    // getHelper, whose serializer and root URL are set just before the call.
                    // LoginResultListener receives the Logininfo reply.
                    String url = AppConfig.accountBaseUrl + "account/login";
                    RequestParams params = new RequestParams();
                    params.put("deviceno", DeviceInfo.getDeviceId(autoLoginHandler.context));
                    params.put("devicetype", "3");
                    params.put("accounttype", "2");
                    params.put("account", account);
                    params.put("accesstoken", "null");
                    params.put("isforce", "1");
                    params.put("pwd", CommonUtil.encrypt(password));
                    ServiceHelper helper = ServiceHelper.getHelper();
                    helper.setSerializerType(ServiceHelper.SerializerType.JSON);
                    helper.setRootUrl(url);
                    helper.callServiceAsync(autoLoginHandler.context, params, Logininfo.class,
                            new LoginResultListener(autoLoginHandler, account, password));
                }
            }
        } else if (autoLoginHandler.callback != null) {
            // Reached when autologin is off or no users are stored; result 4 takes the
            // LoginManager path.
            autoLoginHandler.callback.onLoginResult(4, null, null);
        }
    }

    /**
     * Pager adapter for the first-run guide: one inflated page per guideImages entry, with the
     * enter text shown only on the last page. isViewFromObject compares identity because
     * instantiateItem returns the page view itself as the key.
     */
    final class GuidePagerAdapter extends PagerAdapter {
        public GuidePagerAdapter() {
            super();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return guideImages != null ? guideImages.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(SplashActivity.this).inflate(R.layout.list_item_splash,
                    container, false);
            ImageView img = (ImageView) view.findViewById(R.id.splash_img);
            TextView text = (TextView) view.findViewById(R.id.splash_text);
            text.setVisibility(View.GONE);
            img.setImageResource(guideImages[position]);
            // The last page's text clears guideShowing and opens MainActivity directly, without
            // going through jumpToNextScreen's user id check.
            if (position == getCount() - 1) {
                text.setVisibility(View.VISIBLE);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideShowing = false;
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            container.addView(view, 0);

            return view;
        }

        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
