/*
 * Shows an app-update dialog built from an UpdateAppBean passed in the arguments. It runs the
 * download through a bound DownloadService, and DownloadProgressCallback maps that service's
 * events back onto this fragment's views. The lifecycle order matters: onCreate sets the style and
 * keeps the activity, onViewCreated looks up the views, and onActivityCreated fills them from the
 * bean and sets the click listeners. Pressing OK checks storage permission first. startUpdate then
 * installs a file already downloaded, or binds the service after a network check, asking for
 * confirmation on mobile data. isConstraint() marks a forced update: Back goes to the home screen,
 * close ends the process, and the dialog stays open after an error or a finished download.
 */
package com.vector.update_app.custom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.vector.update_app.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;
import com.vector.update_app.view.NumberProgressBar;

import java.io.File;

public class HomedUpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The binder, set once the service connects. It stays null until then, which is why
     * cancelDownload and the close button check it first.
     */
    private DownloadService.DownloadBinder mDownloadService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (mUpdateBean != null) {
                mDownloadService = (DownloadService.DownloadBinder) service;
                mDownloadService.start(mUpdateBean, new DownloadProgressCallback(HomedUpdateDialogFragment.this));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Default accent color, used when the arguments carry no theme_color.
     */
    private int mThemeColor = 0xFFF28300;
    private int mTopResId = R.mipmap.lib_update_app_top_bg;
    private TextView mUpdateInfoView;
    /**
     * Static, so one flag covers every instance. onCreate sets it to true and onDestroyView sets
     * it back to false.
     */
    public static boolean isShowing = false;
    /**
     * Fields without private (mProgressBar, mOkButton, mIgnoreLayout, mButtonWrap, mUpdateBean,
     * mActivity) are read and changed by DownloadProgressCallback.
     */
    NumberProgressBar mProgressBar;
    private TextView mTitleView;
    TextView mOkButton;
    private TextView mCloseButton;
    View mIgnoreLayout;
    private CheckBox mIgnoreCheckBox;
    private TextView mNewVersionView;
    private View mLine;
    View mButtonWrap;
    UpdateAppBean mUpdateBean;
    public IUpdateDialogFragmentListener mCallback;
    Activity mActivity;

    /**
     * The bundle must hold the UpdateAppBean under update_dialog_values and may hold theme_color
     * and top_resId ints. All of them are read in onActivityCreated, not here.
     */
    public static HomedUpdateDialogFragment newInstance(Bundle bundle) {
        HomedUpdateDialogFragment fragment = new HomedUpdateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInt returns -1 when a key is missing, which the checks below treat as "not set".
        mUpdateBean = (UpdateAppBean) getArguments().getSerializable("update_dialog_values");
        int color = getArguments().getInt("theme_color", -1);
        int resId = getArguments().getInt("top_resId", -1);
        if (resId == -1) {//未设置顶部背景图片
            if (-1 == color) {
                setThemeColor(mThemeColor);
            } else {//设置了主题颜色
                setThemeColor(color);
            }
        } else {
            if (-1 == color) {
                setThemeColor(mThemeColor);
            } else {
                setThemeColor(color);
            }
        }

        //文本更新信息
        if (mUpdateBean != null) {
            String name = mUpdateBean.getUpdateDefDialogTitle();
            String newVersion = mUpdateBean.getNewVersion();
            String targetSize = mUpdateBean.getTargetSize();
            String updateLog = mUpdateBean.getUpdateLog();
            String msf = "";

            // Builds the info text. For example, a size of 12MB and a log of "Fixes" give the size
            // label, 12MB, a blank line, then Fixes. Either part is left out when it is empty, so
            // both empty leaves the text blank.
            if (!TextUtils.isEmpty(targetSize)) {
                msf = "新版本大小：" + targetSize + "\n\n";
            }

            if (!TextUtils.isEmpty(updateLog)) {
                msf = msf + updateLog;
            }

            mUpdateInfoView.setText(msf);
            // A non-empty update_def_dialog_title wins. Otherwise the format string is filled with
            // the app name and new_version.
            mNewVersionView.setText(TextUtils.isEmpty(name) ? String.format(getResources().getString(R.string.homed_update_version_title), AppUpdateUtils.getAppName(getContext()), newVersion) : name);

            // A forced update hides the ignore row and turns close into an exit button. An
            // optional update shows a later label, and shows the ignore row only if
            // isShowIgnoreVersion is set.
            if (mUpdateBean.isConstraint()) {
                mIgnoreLayout.setVisibility(View.GONE);
                mCloseButton.setText(getResources().getString(R.string.homed_update_exit_app));
                mOkButton.setText(getResources().getString(R.string.homed_update_now));
            } else {
                mCloseButton.setText(getResources().getString(R.string.homed_update_later));
                mOkButton.setText(getResources().getString(R.string.homed_update_now));
                if (mUpdateBean.isShowIgnoreVersion()) {
                    mIgnoreLayout.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are set only when a bean exists. With a null bean, the buttons and the
            // ignore row do nothing.
            mOkButton.setOnClickListener(this);
            mCloseButton.setOnClickListener(this);
            mIgnoreLayout.setOnClickListener(this);
        }
    }

    /**
     * Applies one accent color to the progress bar's text and filled part, the title and the
     * divider line. It uses views found in onViewCreated, so it must not run before that.
     */
    private void setThemeColor(int color) {
        mProgressBar.setProgressTextColor(color);
        mProgressBar.setReachedBarColor(color);
        mTitleView.setTextColor(color);
        mLine.setBackgroundColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the two-argument inflate, a non-null container gets the layout attached and is
        // itself returned.
        return inflater.inflate(R.layout.homed_update_app_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUpdateInfoView = (TextView) view.findViewById(R.id.tv_update_info);
        // Lets a long update log scroll inside the text view.
        mUpdateInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTitleView = (TextView) view.findViewById(R.id.tv_title);
        mOkButton = (TextView) view.findViewById(R.id.btn_ok);
        mProgressBar = (NumberProgressBar) view.findViewById(R.id.npb);
        mCloseButton = (TextView) view.findViewById(R.id.tv_close);
        mIgnoreLayout = view.findViewById(R.id.ll_ignore);
        mIgnoreCheckBox = (CheckBox) view.findViewById(R.id.checkbox_ignore);
        mNewVersionView = (TextView) view.findViewById(R.id.tv_new_version);
        mLine = view.findViewById(R.id.line);
        mButtonWrap = view.findViewById(R.id.ll_wrap_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.UpdateAppDialog);
        // Kept so DownloadProgressCallback can pass the activity to installApp later on.
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        //点击空白区域 true--可关闭，false--不可关闭
        getDialog().setCanceledOnTouchOutside(false);
        // On a forced update, Back starts the home screen and uses up the key, so Back cannot
        // close the dialog. Any other key, or Back on an optional update, is handled as usual.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //如果是返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && mUpdateBean != null && mUpdateBean.isConstraint()) {
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_HOME);
                    startActivity(it);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Centers the dialog window and sizes it to its content in both directions.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics outMetrics = getContext().getResources().getDisplayMetrics();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        window.setAttributes(lp);
    }

    @Override
    public void onDestroyView() {
        isShowing = false;
        super.onDestroyView();
    }

    /**
     * Replaces the OK listener, so a press hands the file to installApp instead of starting a download.
     * The error callback restores this fragment as the listener.
     */
    void showInstallButton(final File file) {
        // Shows the buttons again in place of the bar. The ignore row returns only for an optional
        // update with isShowIgnoreVersion.
        mProgressBar.setVisibility(View.GONE);
        if (!mUpdateBean.isConstraint() && mUpdateBean.isShowIgnoreVersion()) {
            mIgnoreLayout.setVisibility(View.VISIBLE);
        }
        mButtonWrap.setVisibility(View.VISIBLE);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUpdateUtils.installApp(HomedUpdateDialogFragment.this, file);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Decides by view id between OK, close and the ignore row.
        int i = view.getId();
        if (i == R.id.btn_ok) {
            //处理读写sd卡权限问题
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, only a toast appears and no
                // request is made. Otherwise the permission is requested.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show();
                } else {
                    // Request code 1 is matched in onRequestPermissionsResult, which calls
                    // startUpdate when the permission is granted.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                startUpdate();//已获得权限
            }
        } else if (i == R.id.tv_close) {
            // setClickable(false) blocks repeat presses. If a service is bound it is closed, and
            // then System.exit(0) ends the whole process.
            if (mUpdateBean.isConstraint()) {
                mCloseButton.setClickable(false);
                if (mDownloadService != null) {
                    mDownloadService.getService().close();
                }
                dismiss();
                System.exit(0);
            } else {
                // Any running download is cancelled first. The version is saved as ignored only
                // when the checkbox is ticked.
                cancelDownload();
                if (mIgnoreCheckBox.isChecked()) {
                    AppUpdateUtils.saveIgnoreVersion(getActivity(), mUpdateBean.getNewVersion());
                }
                dismiss();
            }
        } else if (i == R.id.ll_ignore) {
            // The whole ignore row flips the checkbox, so a tap anywhere on the row counts.
            mIgnoreCheckBox.setChecked(!mIgnoreCheckBox.isChecked());
        }
    }

    /**
     * 开始下载
     */
    private void startUpdate() {
        //是否是已下载
        if (AppUpdateUtils.appIsDownloaded(mUpdateBean)) {
            // The downloaded file is handed over at once. Constrained dialogs stay open
            // behind an install button so the user can retry; others close.
            AppUpdateUtils.installApp(this, AppUpdateUtils.getAppFile(mUpdateBean));
            if (!mUpdateBean.isConstraint()) {
                dismiss();
            } else {
                showInstallButton(AppUpdateUtils.getAppFile(mUpdateBean));
            }
        } else {
            // With no network, only a one-button notice is shown, and the update dialog stays open
            // with its buttons as they were.
            if (HttpClient.isNetworkAvailable(getContext())) {
                //判断网络是否是wifi状态
                if (AppUpdateUtils.isWifi(getContext())) {
                    // On Wi-Fi the download starts at once. With isHideDialog, an optional update
                    // shows a toast and closes. A forced update stays open to show progress.
                    bindDownloadService();
                    if (mUpdateBean.isHideDialog()) {
                        if (!mUpdateBean.isConstraint()) {
                            Toast.makeText(getContext().getApplicationContext(), "app后台更新", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }
                } else {
                    HttpClient.logMessage("使用的不是WIFI");
                    // 提醒用户后续使用的是非wifi网络
                    final AlertDialog mCenterAlertDialog = new AlertDialog.Builder(getContext()).create();
                    // On mobile data, a confirmation dialog with its own layout asks before any
                    // download starts.
                    View alertDialogView = LayoutInflater.from(getContext()).inflate(R.layout.homed_update_alert_dialog, null);
                    TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tv_title);
                    TextView tvMessage = (TextView) alertDialogView.findViewById(R.id.tv_message);

                    Button btnLeft = (Button) alertDialogView.findViewById(R.id.btn_dialog_left);
                    Button btnRight = (Button) alertDialogView.findViewById(R.id.btn_dialog_right);

                    mCenterAlertDialog.setCanceledOnTouchOutside(false);
                    // The content view is set after show(), since showing an AlertDialog installs
                    // its own layout and would replace a view set earlier. The transparent
                    // background leaves only the custom layout visible.
                    mCenterAlertDialog.show();
                    Window window = mCenterAlertDialog.getWindow();
                    if (window != null) {
                        window.setContentView(alertDialogView);
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    }
                    DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕
                    WindowManager.LayoutParams lp = mCenterAlertDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                    // Width is 80% of the screen. For example, 1080 px wide gives (int) 864.0 =
                    // 864 px.
                    lp.width = (int) (d.widthPixels * 0.8); // 宽度
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                    lp.gravity = Gravity.CENTER;
                    mCenterAlertDialog.getWindow().setAttributes(lp);

                    tvTitle.setText("温馨提示");
                    tvMessage.setText("当前网络使用的是运营商流量数据\n是否继续下载？");
                    btnRight.setText("土豪随意");
                    btnLeft.setText("暂不升级");
                    // Continue: closes the prompt and takes the same path as on Wi-Fi.
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCenterAlertDialog.dismiss();
                            bindDownloadService();
                            if (mUpdateBean.isHideDialog()) {
                                if (!mUpdateBean.isConstraint()) {
                                    Toast.makeText(getContext().getApplicationContext(), "app后台更新", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                }
                            }
                        }
                    });
                    // Decline: an optional update cancels any download and closes the update
                    // dialog. A forced update closes only the prompt, so the update dialog stays.
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCenterAlertDialog.dismiss();
                            //非强制更新时取消下载操作
                            if (!mUpdateBean.isConstraint()) {
                                cancelDownload();
                                if (mCallback != null) {
                                    IUpdateDialogFragmentListener callback = mCallback;
                                    UpdateAppBean bean = mUpdateBean;
                                }
                                dismiss();
                            }
                        }
                    });
                }
            } else {
                HttpClient.logMessage("网络不可用");
                final AlertDialog mCenterAlertDialog = new AlertDialog.Builder(getContext()).create();
                View alertDialogView = LayoutInflater.from(getContext()).inflate(R.layout.homed_update_alert_dialog, null);
                TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tv_title);
                TextView tvMessage = (TextView) alertDialogView.findViewById(R.id.tv_message);

                Button btnLeft = (Button) alertDialogView.findViewById(R.id.btn_dialog_left);
                Button btnRight = (Button) alertDialogView.findViewById(R.id.btn_dialog_right);

                mCenterAlertDialog.setCanceledOnTouchOutside(false);
                mCenterAlertDialog.show();
                Window window = mCenterAlertDialog.getWindow();
                if (window != null) {
                    window.setContentView(alertDialogView);
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                }
                DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕
                WindowManager.LayoutParams lp = mCenterAlertDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                lp.width = (int) (d.widthPixels * 0.8); // 宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                lp.gravity = Gravity.CENTER;
                mCenterAlertDialog.getWindow().setAttributes(lp);

                tvTitle.setText("温馨提示");
                tvMessage.setText("当前网络不可用，请检查网络连接！");
                // A single-button notice: the left button is hidden, and the right one only closes
                // the notice.
                btnLeft.setVisibility(View.GONE);
                btnRight.setText("确定");
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCenterAlertDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Binds through the application context, so the binding does not belong to this fragment's
     * activity. On connect it stores the binder and starts the bean's download with a new
     * DownloadProgressCallback; nothing starts if the bean is null. getActivity() must be
     * non-null, so the fragment has to be attached when this is called.
     */
    final void bindDownloadService() {
        Context appContext = getActivity().getApplicationContext();
        DownloadService.bindService(appContext, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mUpdateBean != null) {
                    mDownloadService = (DownloadService.DownloadBinder) service;
                    mDownloadService.start(mUpdateBean, new DownloadProgressCallback(HomedUpdateDialogFragment.this));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    /**
     * Does nothing before the service connects. After that, it stops the download with a cancel
     * message.
     */
    public final void cancelDownload() {
        if (mDownloadService != null) {
            mDownloadService.stop("取消下载");
        }
    }

    /**
     * Handles request code 1 from onClick. A grant resumes startUpdate. A denial, or empty results
     * from an interrupted request, shows a toast and closes the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUpdate();
            } else {
                Toast.makeText(getActivity(), "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // isDestroyed exists only from API 17, so older versions skip the check. An exception from
        // super.show, such as an IllegalStateException after state was saved, goes to the handler
        // from ExceptionHandlerHelper if there is one; otherwise it is swallowed.
        if (Build.VERSION.SDK_INT > 16) {// isDestroyed() 仅在 API 17 及以上可用
            if (manager.isDestroyed()) {
                return;
            }
        }
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            ExceptionHandler exceptionHandler = ExceptionHandlerHelper.getInstance();
            if (exceptionHandler != null) {
                exceptionHandler.onException(e);
            }
        }
    }
}
