/*
 * Collects a text report, a contact string and pictures on one screen, then sends them to the
 * server as one JSON request. Pictures come from the camera or the gallery after a runtime
 * permission request, are kept as URIs in pictureSelectedList and are shown by the inner adapter,
 * whose last grid cell opens a picker popup. On submit, each picture is turned into a file path
 * and posted on its own background thread, and each thread reports back through mHandler on the
 * main thread. mHandler gathers the returned URLs in pictureUrlList and counts failures against
 * updateNumber. Once the count is met, submitFeedback sends text, device data and URLs, and its
 * callback clears the form.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.LoadingDialog;
import com.melsadex.join.homed.api.UrlRewriter;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.MediaPathResolver;
import com.melsadex.join.homed.mobile.yixing.helper.RegexUtils;
import com.melsadex.join.homed.mobile.yixing.helper.RoundedCornersTransformation;
import com.melsadex.join.homed.mobile.yixing.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CivilizationExposureActivity extends BaseActivity {
    private TextView backButton;
    private TextView titleText;
    EditText feedbackInput;
    EditText mailInput;
    TextView inputCount;
    private Button submitButton;
    private ExpandGridView gridView;
    private TextView appInfo;
    String savedFeedback;
    String savedMail;
    /**
     * Number of upload answers that must arrive before submitting. It is set to the picture count
     * when uploads start and by every updatePictures call, and lowered by one for each failed
     * upload in mHandler.
     */
    int updateNumber = 0;
    private PictureAdapter pictureAdapter;
    // 存放选择图片的列表
    List<Uri> pictureSelectedList = new ArrayList<>();
    /**
     * URLs returned by successful uploads, already passed through UrlRewriter. The list is cleared
     * when each submit with pictures starts and is sent as the picurl array.
     */
    List<String> pictureUrlList = new ArrayList<>();
    /**
     * Built at the end of onCreate on the main thread, so its messages are handled there; the
     * upload threads use it to hand their results back.
     */
    Handler mHandler;
    PopupWindow popupPictureSelect;
    View contentView;
    /**
     * Shown while uploads and the submit request run; only the submit callback dismisses it.
     */
    Dialog loadingDialog;
    /**
     * True while a camera URI has been added to pictureSelectedList for a capture whose result has
     * not come back yet; onActivityResult reads it to decide whether the last entry must be
     * removed.
     */
    boolean cameraUriAdded;

    /**
     * Shows msg in a MessageDialog through the fragment manager under the tag "MessageDialog";
     * every validation and result message on this screen goes through here.
     */
    public final void showMessage(String msg) {
        MessageDialog.createWithMessage(105, msg).show(
                getSupportFragmentManager(), "MessageDialog");
    }

    /**
     * Receives the results of the two permission requests started by pickerClickListener: code 101
     * for the camera and code 102 for the gallery. Each success path checks the permissions again
     * before launching anything, and shows a toast if they are still not held.
     */
    private PermissionListener mListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

            if (requestCode == 101) {

                // The capture intent is started with request code 1, which onActivityResult
                // matches to undo or keep the pending URI.
                if (AndPermission.hasPermission(CivilizationExposureActivity.this,
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without mounted external storage no output file is set and nothing is
                        // added to the list, so cameraUriAdded stays false and a cancelled capture
                        // removes nothing.
                        boolean hasSDCard = Environment.getExternalStorageState().
                                equals(android.os.Environment.MEDIA_MOUNTED) ? true : false;
                        if (hasSDCard) {
                            // The output file sits in the external storage root, named YX_
                            // followed by the current Unix time in whole seconds.
                            Uri originalUri = Uri.fromFile(new File
                                    (Environment.getExternalStorageDirectory(),
                                            "YX_" + System.currentTimeMillis() / 1000));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
                            // Added before the camera runs, so the URI is already in the list when
                            // the capture succeeds.
                            pictureSelectedList.add(originalUri);
                            Log.d("CivilizationExposure", "openCamera 添加一个uri，picturePathList" +
                                    " size：" + pictureSelectedList.size());
                        }
                        // Records whether this particular launch added an entry, so the cancel
                        // path removes only what it added.
                        cameraUriAdded = hasSDCard;
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("CivilizationExposure", "open cammera something happen:" + e.getMessage());
                    }
                } else {
                    Toast.makeText(CivilizationExposureActivity.this, "权限不够，不能打开相机的功能 ", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 102) {

                // Launches the system picker for any image type with request code 2; the chosen
                // URI arrives in onActivityResult.
                if (AndPermission.hasPermission(CivilizationExposureActivity.this, Permission.STORAGE)) {
                    // 打开图库
                    Intent getAlbum = new Intent(Intent.ACTION_PICK);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, 2);
                } else {
                    Toast.makeText(CivilizationExposureActivity.this, "请在设置中开启存储权限", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A denial only shows a toast; no list entry was added on this path, so there is
            // nothing to undo.
            if (requestCode == 101) {
                Toast.makeText(CivilizationExposureActivity.this, "权限不够，不能打开相机的功能 ", Toast.LENGTH_SHORT).show();
            } else if (requestCode == 102) {
                Toast.makeText(CivilizationExposureActivity.this, "请在设置中开启存储权限 ", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the submission JSON and sends it asynchronously. It is called directly when no
     * pictures are picked, or from mHandler once every upload has answered. A JSONException while
     * filling the request is only printed, so a partly filled request can still be sent.
     */
    final void submitFeedback() {
        String url = AppConfig.accessUrl + "system/suggestion/suggest";

        JSONObject requestObj = new JSONObject();
        // Terminal block: devicetype is always 3, plus the Android release string and the device
        // model.
        JSONObject termiObj = new JSONObject();
        try {
            termiObj.put("devicetype", 3);
            termiObj.put("osversion", "" + Build.VERSION.RELEASE);
            termiObj.put("model", Build.MODEL);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        try {
            requestObj.put("accesstoken", AppConfig.accessToken);
            requestObj.put("content", feedbackInput.getText().toString());
            requestObj.put("terminal", termiObj);
            // picurl is left out entirely when no upload returned a URL, instead of being sent as
            // an empty array.
            if (pictureUrlList != null && pictureUrlList.size() > 0) {
                JSONArray picUrlArray = new JSONArray();
                for (String picUrl : pictureUrlList) {
                    picUrlArray.put(picUrl);
                }
                requestObj.put("picurl", picUrlArray);
            }
            // A failed package lookup only skips appversion; the rest of the request is kept.
            try {
                PackageManager manager = getPackageManager();
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                String version = info.versionName;
                requestObj.put("appversion", version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // mail is sent only when the contact field is non-empty; the submit checks already
            // require it to match one of the two contact patterns.
            if(!TextUtils.isEmpty(mailInput.getText().toString())) {
                requestObj.put("mail", mailInput.getText().toString());
            }

            Log.d("CivilizationExposure", "submit: " + requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setRootUrl(url);
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        // The response is cast to BaseResponse whatever isSuccess says; a null response is handled
        // as the failure case.
        helper.callServiceAsync(CivilizationExposureActivity.this, requestObj.toString(), BaseResponse.class,
                new ServiceHelper.ResponseCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object response) {
                        BaseResponse baseResponse = (BaseResponse) response;
                        Log.d("CivilizationExposure", "end upload file:" + System.currentTimeMillis() / 1000);

                        if (loadingDialog !=null) {
                            loadingDialog.dismiss();
                        }
                        // On a null response the form keeps its text and pictures so the user can
                        // send again; any non-null response, even one with a non-zero ret, clears
                        // them.
                        if (baseResponse == null) {
                            showMessage("提交失败！");
                            Log.e("CivilizationExposure", "提交失败");
                        } else {
                            if (baseResponse.ret == 0) {
                                showMessage("提交成功，您的意见我们将尽快处理！");
                            } else {
                                showMessage("提交失败！");
                            }
                            // Clearing the fields fires the text watchers, which set savedFeedback
                            // and savedMail to empty again. Passing a fresh empty list to
                            // updatePictures sets updateNumber to 0 and leaves the grid with only
                            // the add cell.
                            savedFeedback = "";
                            savedMail = "";
                            feedbackInput.setText("");
                            mailInput.setText("");
                            pictureSelectedList.clear();
                            pictureAdapter.updatePictures(new ArrayList<Uri>());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            Log.d("CivilizationExposure", "照相回来");
            // The camera URI was added to pictureSelectedList before the capture was started. On
            // success the list already holds it. On cancel or failure, that last entry, if one was
            // added, is the pending one and is removed, so the list holds only captured or picked
            // images.
            if (resultCode == RESULT_OK) {
                pictureAdapter.updatePictures(pictureSelectedList);
                Log.d("CivilizationExposure", "onActivityResult picturePathList size：" + pictureSelectedList.size());
            } else {
                if (cameraUriAdded) {
                    pictureSelectedList.remove(pictureSelectedList.size() - 1);
                    cameraUriAdded = false;
                }
                Log.d("CivilizationExposure", "onActivityResult 移除最后一个uri，picturePathList size：" + pictureSelectedList.size());
                pictureAdapter.updatePictures(pictureSelectedList);
                // Returns early, so super.onActivityResult is skipped only for a cancelled or
                // failed capture.
                return;
            }
        } else if (requestCode == 2) {
            // Request code 2 is the gallery pick; a cancelled pick adds nothing and leaves the
            // grid as it was.
            if (resultCode == RESULT_OK) {

                Log.d("CivilizationExposure", "从相册回来");
                // The picked URI is stored as is; turning it into a file path waits until the
                // upload threads run.
                Uri uri = data.getData();

                Log.d("CivilizationExposure", "相片地址：" + uri);
                pictureSelectedList.add(uri);
                Log.d("CivilizationExposure", "onActivityResult picturePathList size：" + pictureSelectedList.size());
                pictureAdapter.updatePictures(pictureSelectedList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles taps in the picker popup: it closes the popup, then asks for storage permissions
     * with code 102 for the gallery, or camera plus storage with code 101 for the camera.
     * mListener continues from the permission result.
     */
    View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // popupPictureSelect is set before this listener can fire, since the listener is only
            // attached to views inside that popup.
            if (popupPictureSelect.isShowing()) {
                popupPictureSelect.dismiss();
            }
            switch (v.getId()) {
                case R.id.picture_gallery:
                    AndPermission.with(CivilizationExposureActivity.this)
                            .requestCode(102)
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(mListener)
                            .start();
                    break;
                case R.id.picture_camera:
                    AndPermission.with(CivilizationExposureActivity.this)
                            .requestCode(101)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(mListener)
                            .start();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_civilization_exposure);

        contentView = findViewById(R.id.ll_content_view);
        backButton = (TextView) findViewById(R.id.title_back);// 返回
        titleText = (TextView) findViewById(R.id.title_text);
        IconFont.applyToView(backButton);
        titleText.setText("文明曝光");

        appInfo = (TextView) findViewById(R.id.app_info);
        feedbackInput = (EditText) findViewById(R.id.input_feedback);
        mailInput = (EditText) findViewById(R.id.input_mail);
        inputCount = (TextView) findViewById(R.id.input_count);
        submitButton = (Button) findViewById(R.id.submit);
        // Shows the OS release and the app version name under the form; if the package lookup
        // fails, the version part is left out.
        String appInfoStr = "设备：Android 系统： " + Build.VERSION.RELEASE;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            appInfoStr += " 客户端版本：" + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfo.setText(appInfoStr);


        gridView = (ExpandGridView) findViewById(R.id.noScroll_GridView);
        // no selector highlight
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The list is still empty here, so updateNumber starts at 0.
        updateNumber = pictureSelectedList.size();
        // The adapter starts out holding pictureSelectedList itself, so later edits to that list
        // are drawn on the next updatePictures call.
        pictureAdapter = new PictureAdapter(this, pictureSelectedList);
        gridView.setAdapter(pictureAdapter);
        // Text is put back only when savedFeedback or savedMail already hold text; the watchers
        // added below keep both in step with their fields.
        if (!TextUtils.isEmpty(savedFeedback)) {
            feedbackInput.setText(savedFeedback);
        }
        if (!TextUtils.isEmpty(savedMail)) {
            mailInput.setText(savedMail);
        }
        // Back clears the saved text, hides the keyboard and then runs the normal back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savedFeedback = "";
                savedMail = "";
                CommonUtil.hideKeyboard(CivilizationExposureActivity.this);
                onBackPressed();
            }
        });
        // Counter starts at 0 of 200; afterTextChanged rewrites it in the same HTML with the
        // current length, the count in one color and "/200" in grey.
        String inputCountStr = "<font  size='2' color='#8C593A'>" + 0
                + "</font><font  size='2' color='#666666'>/200</font>";
        inputCount.setText(Html.fromHtml(inputCountStr));

        // Tapping the content area outside the inputs hides the soft keyboard.
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtil.hideKeyboard(CivilizationExposureActivity.this);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: logged in (loginState not negative), then the contact
                // field, then non-empty text. The contact passes if it is a 0 followed by 2–3
                // digits, an optional dash or space and 7–8 digits, or a 1 followed by 10 digits;
                // so 010-12345678 and 13800000000 pass, and an empty field fails.
                if (AppConfig.loginState <0) {
                    showMessage("登录后才能使用此功能，请先登录！");
                } else if(!RegexUtils.matches("^0\\d{2,3}[- ]?\\d{7,8}", mailInput.getText().toString())
                        && !RegexUtils.matches("^[1]\\d{10}$", mailInput.getText().toString())) {
                    showMessage("请输入正确的联系方式");
                } else if (TextUtils.isEmpty(feedbackInput.getText().toString())) {
                    showMessage("提交内容不能为空，请重新输入！");
                    feedbackInput.requestFocus();
                } else {
                    // The dialog ignores back presses and outside taps, so it stays up until the
                    // submit callback dismisses it.
                    loadingDialog = LoadingDialog.createLoadingDialog(CivilizationExposureActivity.this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                    Log.d("CivilizationExposure", "start upload file:" + System.currentTimeMillis() / 1000);

                    // 判断是否有图片需要上传
                    if (pictureSelectedList != null && pictureSelectedList.size() > 0) {
                        // Resets the expected count to the picture count and drops URLs from an
                        // earlier attempt. With 3 pictures answering success, failure, success: 1
                        // URL against 3, then updateNumber 2 with 1 URL, then 2 URLs against 2,
                        // which calls submitFeedback.
                        updateNumber = pictureSelectedList.size();
                        pictureUrlList.clear();

                        // One thread per picture, all started at once. Answers can arrive in any
                        // order, so pictureUrlList need not follow the grid order.
                        for (final Uri uri : pictureSelectedList) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String newImagePath = null;
                                    // From API 19 the picker can return document URIs, which are
                                    // mapped to a file path by their provider authority; older
                                    // versions handle only the content and file schemes.
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        if (DocumentsContract.isDocumentUri(CivilizationExposureActivity.this, uri)) {
                                            // 如果是document类型的uri，则通过document id处理
                                            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                                                // ExternalStorageProvider
                                                String docId = DocumentsContract.getDocumentId(uri);
                                                // External storage document ids have the form
                                                // volume:path; only the primary volume is mapped, to
                                                // the external storage root plus the path part, so
                                                // other volumes leave the path null.
                                                String[] split = docId.split(":");
                                                String type = split[0];

                                                if ("primary".equalsIgnoreCase(type)) {
                                                    newImagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                                                }
                                            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                                String id = DocumentsContract.getDocumentId(uri);
                                                // The downloads docId is parsed as a numeric row id
                                                // and appended to the public downloads URI. A
                                                // non-numeric id leaves the path null, and the
                                                // upload below then counts as failed.
                                                try {
                                                    Uri contentUri = ContentUris.withAppendedId(
                                                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                                                    newImagePath = MediaPathResolver.getDataColumn(CivilizationExposureActivity.this, contentUri, null,
                                                            null);
                                                } catch (NumberFormatException e) {
                                                    Log.w("CivilizationExposure", "downloads id: " + e);
                                                }
                                            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                                // Media document ids have the form type:rowid; the
                                                // type picks the image, video or audio table and the
                                                // row id becomes the _id selection argument.
                                                String docId = DocumentsContract.getDocumentId(uri);
                                                String[] split = docId.split(":");
                                                String type = split[0];

                                                Uri contentUri = null;
                                                // 根据type对应的类型得到uri
                                                if ("image".equals(type)) {
                                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                } else if ("video".equals(type)) {
                                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                                } else if ("audio".equals(type)) {
                                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                                }

                                                String selection = "_id=?";
                                                String[] selectionArgs = new String[]{
                                                        split[1]
                                                };
                                                newImagePath = MediaPathResolver.getDataColumn(CivilizationExposureActivity.this, contentUri, selection,
                                                        selectionArgs);
                                            }
                                        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                                            newImagePath = MediaPathResolver.getDataColumn(CivilizationExposureActivity.this, uri, null, null);
                                        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                                            newImagePath = uri.getPath();
                                        }
                                    } else {
                                        if ("content".equalsIgnoreCase(uri.getScheme())) {
                                            newImagePath = MediaPathResolver.getDataColumn(CivilizationExposureActivity.this, uri, null, null);
                                        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                                            newImagePath = uri.getPath();
                                        }
                                    }
                                    Log.d("CivilizationExposure", "start upload file:" + newImagePath);
                                    //上传文件真正的路径
                                    String actionUrl = AppConfig.slaveUrl + "httpdocsup/" + "suggestion" + "?accesstoken="
                                            + AppConfig.accessToken + "&type=2";
                                    // Multipart boundary; the same string opens the single part
                                    // and, with a trailing "--", closes the body.
                                    String BOUNDARY = "AaB03x";
                                    try {
                                        URL url = new URL(actionUrl);
                                        // The request posts one form part named file1 with a fixed
                                        // file name, while the access token and type=2 travel in
                                        // the query string.
                                        HttpURLConnection uploadConn = (HttpURLConnection) url.openConnection();
                                        uploadConn.setDoInput(true);
                                        uploadConn.setDoOutput(true);
                                        uploadConn.setUseCaches(false);
                                        uploadConn.setRequestMethod("POST");
                                        uploadConn.setRequestProperty("Connection", "Keep-Alive");
                                        uploadConn.setRequestProperty("Charset", "UTF-8");
                                        uploadConn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

                                        /* 设定DataOutputStream */
                                        DataOutputStream ds = new DataOutputStream(uploadConn.getOutputStream());
                                        // Part header: boundary line, disposition and content
                                        // type, then the CRLF pair that ends the headers right
                                        // before the raw file bytes.
                                        ds.writeBytes("--" + BOUNDARY + "\r\n");
                                        ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"newimage.jpg\"" + "\r\n");
                                        ds.writeBytes("Content-Type:image/jpg");
                                        ds.writeBytes("\r\n");
                                        ds.writeBytes("\r\n");

                                        // Opening fails when the path could not be resolved or the
                                        // file cannot be read; the catch below then answers for
                                        // this picture with an empty message.
                                        FileInputStream fStream = new FileInputStream(newImagePath);
                                        // Copies the file into the request 1024 bytes at a time
                                        // until read returns -1.
                                        byte[] buffer = new byte[1024];
                                        int length = -1;
                                        /* 从文件读取数据至缓冲区 */
                                        while ((length = fStream.read(buffer)) != -1) {
                                            /* 将资料写入DataOutputStream中 */
                                            ds.write(buffer, 0, length);
                                        }
                                        // CRLF after the data, then the closing boundary, marks
                                        // the end of the body.
                                        ds.writeBytes("\r\n");
                                        ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
                                        fStream.close();
                                        ds.flush();
                                        // 获取从服务器发送的信息
                                        InputStream is = uploadConn.getInputStream();
                                        int ch;
                                        // Each byte read becomes one char; the trimmed reply is
                                        // parsed as a JSON object holding ret and, when ret is 0,
                                        // url.
                                        StringBuffer b = new StringBuffer();
                                        while ((ch = is.read()) != -1) {
                                            b.append((char) ch);
                                        }
                                        Log.d("CivilizationExposure", "upload response:" + b.toString().trim());
                                        JSONObject returnJson = new JSONObject(b.toString().trim());
                                        // On success the URL travels to the main-thread handler,
                                        // which adds it to the list. On a non-zero ret an empty
                                        // message is sent instead, and the handler lowers the
                                        // expected count before the completion check.
                                        if (returnJson.getInt("ret") == 0) {

                                            String returnUrl = returnJson.getString("url");
                                            Log.d("CivilizationExposure", "upload success:" + returnUrl);
                                            Message msg = new Message();
                                            msg.what = 0; // 图片上传成功
                                            msg.obj = returnUrl;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            mHandler.sendEmptyMessage(0);
                                        }
                                        ds.close();

                                    } catch (Exception e) {
                                        // Any exception here, such as a network error, an
                                        // unresolved path or a reply without ret or url, also
                                        // sends an empty message, so a failing thread still
                                        // answers mHandler.
                                        mHandler.sendEmptyMessage(0);
                                        Log.w("CivilizationExposure", "上传失败：" + e);
                                    }
                                }
                            }).start();
                        }
                    } else {
                        submitFeedback();
                    }
                }
            }
        });
        // Only afterTextChanged does work: it stores the text in savedFeedback and redraws the
        // counter.
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputedText = s.toString();
                savedFeedback = s.toString();
                // The shown count is the string length in chars; this watcher displays the 200
                // limit but does not cut input at it.
                String inputCountStr = "<font  size='2' color='#8C593A'>" + inputedText.length()
                        + "</font><font  size='2' color='#666666'>/200</font>";
                inputCount.setText(Html.fromHtml(inputCountStr));
            }
        });
        // Keeps savedMail equal to the contact field after each edit.
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                savedMail = s.toString();

            }
        });
        // Runs on the main thread, so pictureUrlList and updateNumber are changed only there while
        // the upload threads are running.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        String newUrl = (String) msg.obj;
                        Log.d("CivilizationExposure", "mHandler return url:" + newUrl);
                        // Empty messages from failed uploads carry no URL. They lower
                        // updateNumber and re-run the completion check.
                        if (!TextUtils.isEmpty(newUrl)) {
                            newUrl = UrlRewriter.rewrite(newUrl);
                            pictureUrlList.add(newUrl);
                        }
                        // A successful reply always carries a non-null URL string, so only the
                        // null obj of an empty message counts as a failure.
                        if (msg.obj == null) {
                            updateNumber--;
                        }
                        // With 2 pictures that both fail, updateNumber drops to 1 (0 URLs against
                        // 1, no submit) and then to 0, where 0 against 0 submits with no picurl.
                        if (pictureUrlList.size() >= updateNumber) {
                            // 执行结束，提交
                            submitFeedback();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Turns the picture URI list into grid cells: one cell per picture with a delete badge,
     * followed by an add cell that opens the picker popup.
     */
    private final class PictureAdapter extends BaseAdapter {
        private List<Uri> pictureList = new ArrayList<>();
        private LayoutInflater inflater;

        /**
         * Keeps the list it is given rather than a copy, so it starts out as the same object as
         * pictureSelectedList.
         */
        public PictureAdapter(Context context, List<Uri> pathList) {
            inflater = LayoutInflater.from(context);
            this.pictureList = pathList;
        }

        /**
         * Swaps in the new list, resets the activity's updateNumber to its size and redraws; adds,
         * deletes, camera results and the post-submit clear all pass through here.
         */
        public final void updatePictures(List<Uri> pathList) {
            this.pictureList = pathList;
            updateNumber = pathList.size();
            notifyDataSetChanged();
        }

        /**
         * Below 9 pictures there is one extra cell for the add tile, so 3 pictures give 4 cells.
         * From 9 pictures on the count is capped at 10, so at most 9 pictures are drawn and the
         * tenth cell is the add tile.
         */
        @Override
        public final int getCount() {

            int count = 0;
            if (pictureList != null && pictureList.size() > 0) {
                count = pictureList.size();
            }
            if (count >= 9) {
                return 10; // 10 表示最后是保存按钮
            } else {
                return count + 1;
            }
        }

        @Override
        public final Object getItem(int arg0) {
            return null;
        }

        @Override
        public final long getItemId(int arg0) {
            return 0;
        }

        /**
         * A recycled convertView brings its ViewHolder in the tag, so the two image views are
         * looked up only once per inflated cell.
         */
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_civilition_picture, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.img_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The last cell is the add tile with its delete badge hidden; at position 9, which
            // means nine or more pictures, its image is hidden too.
            if (position == getCount() - 1) {// 显示默认图片作为最后一张
                viewHolder.deleteView.setVisibility(View.INVISIBLE);
                viewHolder.imageView.setImageResource(R.drawable.addimage);
                Glide.with(CivilizationExposureActivity.this).load(R.drawable.addimage).into(viewHolder.imageView);
                if (position == 9) {
                    viewHolder.imageView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                }
            } else {

                // Picture cells show the delete badge and load the URI through Glide,
                // center-cropped and then given rounded corners.
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                Glide.with(CivilizationExposureActivity.this)
                        .load(pictureList.get(position))
                        .transform(new CenterCrop(CivilizationExposureActivity.this), new RoundedCornersTransformation(CivilizationExposureActivity.this))
                        .into(viewHolder.imageView);
            }

            // Listeners are set again on every bind with the current position, so a recycled view
            // acts on the position it now shows. Delete removes from pictureSelectedList by that
            // position and hands the list back through updatePictures.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pictureSelectedList.remove(position);
                    pictureAdapter.updatePictures(pictureSelectedList);
                }
            });

            // Tapping the add tile hides the keyboard and builds a new popup with gallery and
            // camera choices on every tap; tapping a picture cell does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击事件处理
                    if (position == getCount() - 1) {
                        Log.d("CivilizationExposure", "点击了打开相册");
                        CommonUtil.hideKeyboard(CivilizationExposureActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(CivilizationExposureActivity.this);
                        View popupSelect = inflater.inflate(R.layout.select_picture, null);

                        TextView gallery = (TextView) popupSelect.findViewById(R.id.picture_gallery);
                        TextView camera = (TextView) popupSelect.findViewById(R.id.picture_camera);

                        gallery.setOnClickListener(pickerClickListener);
                        camera.setOnClickListener(pickerClickListener);

                        // A focusable popup across the full width, as tall as its content, with a
                        // half-transparent black background and the AnimBottom animation.
                        popupPictureSelect = new PopupWindow(popupSelect,
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                        popupPictureSelect.setTouchable(true);
                        popupPictureSelect.setAnimationStyle(R.style.AnimBottom);
                        ColorDrawable dw = new ColorDrawable(getResources().getColor(
                                R.color.black_half_transparent));
                        popupPictureSelect.setBackgroundDrawable(dw);
                        // 设置选择框外，被背景覆盖区域，触摸事件
                        popupSelect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupPictureSelect.isShowing()) {
                                    popupPictureSelect.dismiss();
                                }
                            }

                        });
                        // Anchored to contentView at the bottom, centered horizontally, with no
                        // offset; tapping the popup's own background outside the two choices
                        // dismisses it.
                        popupPictureSelect.showAtLocation(contentView,
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the two image views of one cell and is stored as that cell's tag.
         */
        private final class ViewHolder {
            ImageView imageView;
            ImageView deleteView;
        }
    }
}
