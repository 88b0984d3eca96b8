/*
 * Collects feedback text, an optional mail address and pictures kept in the local database's image
 * table, then uploads the pictures and posts the feedback. Draft text and mail sit in static
 * fields, so they outlive one fragment instance. On submit, each stored picture is posted as
 * multipart form data on its own thread. Results come back through uploadHandler on the thread
 * that built the view, which gathers returned URLs in picUrls and counts against pendingCount
 * until submitFeedback sends one JSON request. A parsed server reply clears the draft, the image
 * table and the grid.
 */
package com.melsadex.join.homed.mobile.yixing.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.ImagePagerPopup;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseFragment {
    public static String TAG = FeedBackFragment.class.getSimpleName();
    private View rootView;
    private TextView titleBack;
    private TextView titleText;
    private TextView systemText;
    private AutofitTextView apkVersionText;
    private Button submitButton;
    EditText contentInput;
    private EditText mailInput;
    TextView countText;
    /**
     * Static draft fields are restored into the inputs when a new view is created, and cleared by
     * the back text or by a parsed submit reply.
     */
    public static String savedContent;
    public static String savedMail;
    public static Bitmap bitmap;
    private GridView gridView;
    private ImageAdapter adapter;
    /**
     * Device description built once per view and sent as the terminal object in every feedback
     * request.
     */
    JSONObject terminalInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        titleBack = (TextView) rootView.findViewById(R.id.title_back);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        IconFont.applyToView(titleBack);
        titleText.setText("意见反馈");

        systemText = (TextView) rootView.findViewById(R.id.system);
        apkVersionText = (AutofitTextView) rootView.findViewById(R.id.apk_version);
        contentInput = (EditText) rootView.findViewById(R.id.input_feedback);
        mailInput = (EditText) rootView.findViewById(R.id.input_mail);
        countText = (TextView) rootView.findViewById(R.id.input_count);
        submitButton = (Button) rootView.findViewById(R.id.submit);

        systemText.setText("系统： " + Build.VERSION.RELEASE);
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            apkVersionText.setText("客户端版本：" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // devicetype is fixed at 3, alongside the OS release string and the device model.
            terminalInfo = new JSONObject();
            terminalInfo.put("devicetype", 3);
            terminalInfo.put("osversion", "" + Build.VERSION.RELEASE);
            terminalInfo.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gridView = (GridView) rootView.findViewById(R.id.noScrollgridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Pictures chosen earlier are read from the database, so the grid and the expected upload
        // count start from whatever is already stored.
        List<ImageItem> images = dbHelper.getInstance(getActivity()).getAllImages();
        pendingCount = images.size();
        adapter = new ImageAdapter(getActivity(), images);
        gridView.setAdapter(adapter);

        // Empty or null drafts are skipped, leaving the inputs as the layout made them.
        if (!TextUtils.isEmpty(savedContent)) {
            contentInput.setText(savedContent);
        }
        if (!TextUtils.isEmpty(savedMail)) {
            mailInput.setText(savedMail);
        }
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back text discards the draft and the stored pictures. A back
                // press that bypasses this listener leaves them in place for the next visit.
                savedContent = "";
                savedMail = "";
                dbHelper.getInstance(getActivity()).deleteTable("table_image");
                getActivity().onBackPressed();
            }
        });
        // Initial counter for an empty input; afterTextChanged replaces it on every edit.
        countText.setText(Html.fromHtml("<font  size='2' color='#8C593A'>0</font><font  size='2' color='#666666'>/200</font>"));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.hideKeyboard(getActivity());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login state first, then non-empty content. A failed check
                // shows an alert and sends nothing.
                if (AppConfig.loginState < 0) {
                    showAlertMessage("登录后才能使用此功能，请先登录！");
                    return;
                }
                if (TextUtils.isEmpty(contentInput.getText().toString())) {
                    showAlertMessage("意见内容不能为空，请重新输入！");
                    contentInput.requestFocus();
                    return;
                }

                // The image list is read again at submit time, so pictures added after the view
                // was created are included.
                List<ImageItem> images = dbHelper.getInstance(getActivity()).getAllImages();
                if (images.size() <= 0) {
                    // picUrls is cleared before every attempt, so URLs from an earlier submit are
                    // not sent again.
                    picUrls.clear();
                    submitFeedback();
                    return;
                }

                // The expected count is reset to the number of pictures. For example, with 3
                // pictures the third successful result brings picUrls.size() to 3 and triggers
                // submitFeedback.
                pendingCount = images.size();
                picUrls.clear();
                System.err.println("上传图片-----");
                // One thread per picture, all started without waiting. Results can reach the
                // handler in any order, so picUrls holds URLs in arrival order, and only the count
                // decides when to submit.
                for (ImageItem item : images) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String picturePath = item.imagePath;
                            Log.d(TAG, "start upload file:" + picturePath);
                            // Upload goes to the slave server with the access token in the query
                            // string and type=2.
                            String uploadURL = AppConfig.slaveUrl + "httpdocsup/suggestion?accesstoken="
                                    + AppConfig.accessToken + "&type=2";
                            // The same boundary string must appear in the Content-Type header and
                            // in every boundary line of the body.
                            String BOUNDARY = "AaB03x"; // 边界
                            String MULTIPART_FORM_DATA = "multipart/form-data";
                            String PREFIX = "--", LINEND = "\r\n";
                            try {
                                URL url = new URL(uploadURL);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setDoInput(true);// 允许输入
                                conn.setDoOutput(true);// 允许输出
                                conn.setUseCaches(false); // 不允许使用缓存
                                conn.setRequestMethod("POST");// 表示post请求
                                conn.setRequestProperty("Connection",
                                        "Keep-Alive");
                                conn.setRequestProperty("Charset", "UTF-8");
                                conn.setRequestProperty("Content-Type",
                                        MULTIPART_FORM_DATA + ";" + "boundary="
                                                + BOUNDARY);
                                DataOutputStream dos = new DataOutputStream(
                                        conn.getOutputStream());

                                // Part header: a boundary line, a form field named file1 with the
                                // fixed filename newimage.jpg, the image content type, and a blank
                                // line before the raw bytes.
                                StringBuffer sb = new StringBuffer();
                                sb.append(PREFIX);
                                sb.append(BOUNDARY);
                                sb.append(LINEND);
                                sb.append("Content-Disposition: form-data; name=\"file1\";"
                                        + "filename=\"" + "newimage.jpg" + "\"" + LINEND);
                                sb.append("Content-Type:image/jpg");
                                sb.append(LINEND);
                                sb.append(LINEND);
                                dos.writeBytes(sb.toString());
                                FileInputStream fis = new FileInputStream(
                                        picturePath);

                                // The file is copied in 1024-byte chunks until read returns -1. A
                                // 2500-byte file goes out as 1024, 1024 and 452 bytes.
                                byte[] buffer = new byte[1024];
                                int count = 0;
                                while ((count = fis.read(buffer)) != -1) {
                                    dos.write(buffer, 0, count);
                                }
                                // The closing boundary carries the extra trailing -- that ends the
                                // multipart body.
                                dos.writeBytes(LINEND);
                                dos.writeBytes(PREFIX + BOUNDARY + PREFIX
                                        + LINEND);
                                fis.close();

                                dos.flush();
                                // Reading the response stream completes the request. Each byte
                                // becomes one char, so the reply is read as single-byte
                                // characters.
                                InputStream is = conn.getInputStream();

                                StringBuffer b = new StringBuffer();
                                int ch;
                                while ((ch = is.read()) != -1) {
                                    b.append((char) ch);
                                }

                                System.out.println("上传成功" + b.toString().trim());
                                // The reply is parsed as JSON. url is read before ret, so a reply
                                // without url lands in the catch block and counts as a failure.
                                // Only ret 0 forwards the URL.
                                JSONObject jsonObject = new JSONObject(b.toString().trim());
                                String url1 = jsonObject.getString("url");
                                int rt = jsonObject.getInt("ret");
                                if (rt == 0) {
                                    // what 0 is the only code the handler acts on; obj carries the
                                    // URL, or is absent for a failure.
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = url1;
                                    uploadHandler.sendMessage(message);
                                } else
                                    uploadHandler.sendEmptyMessage(0);

                                dos.close();
                            } catch (Exception e) {
                                // A failed upload sends an empty message; the handler lowers the
                                // expected total, so the remaining successes alone can still reach
                                // it and trigger the submit.
                                uploadHandler.sendEmptyMessage(0);
                                System.out.println("上传失败" + e);
                            }

                        }
                    });
                    thread.start();
                }
            }
        });
        // Keeps the static draft in step with the input and redraws the counter with the current
        // length; 57 characters show as 57/200.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                savedContent = editable.toString();
                String html = "<font  size='2' color='#8C593A'>" + str.length() + "</font><font  size='2' color='#666666'>/200</font>";
                countText.setText(Html.fromHtml(html));
            }
        });
        // Keeps the static mail draft in step with the mail input.
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                savedMail = editable.toString();
            }
        });
        // Created without a Looper argument on the thread running onCreateView, so handleMessage
        // runs there. picUrls and pendingCount are therefore changed on that thread, not on the
        // upload threads.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Worked case with 3 pictures where the second fails. The first success gives a
                // size of 1 against 3. The failure lowers pendingCount to 2. The last success
                // gives 2 against 2 and submits.
                if (msg.what == 0) {
                    String url1 = (String) msg.obj;
                    // Empty URLs from failed uploads are not added; they lower pendingCount and
                    // still cause the completion check below.
                    if (!TextUtils.isEmpty(url1))
                        picUrls.add(url1);
                    else
                        pendingCount--;
                    if (picUrls.size() >= pendingCount) {//上传完后提交反馈
                        submitFeedback();
                    }
                }
                super.handleMessage(msg);
            }

        };
        this.rootView = rootView;
        return rootView;
    }

    /**
     * URLs from successful uploads in arrival order; submitFeedback sends them as the picurl
     * array.
     */
    public List<String> picUrls = new ArrayList<>();
    public Handler uploadHandler;
    /**
     * Number of upload results still expected. It is set from the stored image count at view
     * creation, at submit and in updateItems, and is lowered once for each failure message.
     */
    public int pendingCount = 0;

    /**
     * Shows the stored pictures plus one add cell. imagePaths is kept in step with items so the
     * preview popup can page through the same pictures by position.
     */
    public final class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ImageItem> items = new ArrayList<>();
        private List<String> imagePaths = new ArrayList<>();

        public ImageAdapter(Context ct, List<ImageItem> items) {
            inflater = LayoutInflater.from(ct);
            this.items = items;
            imagePaths.clear();
            for (ImageItem item : this.items) {
                imagePaths.add(item.imagePath);
            }
        }

        /**
         * Besides swapping the list, this resets the fragment's pendingCount to the new size, so
         * every grid refresh also changes the expected upload count.
         */
        public void updateItems(List<ImageItem> items) {
            this.items = items;
            imagePaths.clear();
            for (ImageItem item : this.items) {
                imagePaths.add(item.imagePath);
            }
            pendingCount = items.size();
            notifyDataSetChanged();
        }

        /**
         * One extra cell for the add button: 4 pictures give 5 cells. At 9 or more pictures the
         * count is fixed at 10.
         */
        public int getCount() {
            int ct = 0;
            if (items != null && items.size() > 0) {
                ct = items.size();
            }
            if (ct >= 9) {//最多9张图，再多一格放添加按钮
                ct = 10;
            } else
                ct++;
            return ct;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add cell is picked by comparing the position with the database image count, not
            // items.size(). With 4 stored pictures, positions 0 to 3 show bitmaps and position 4
            // shows the add image.
            if (position == dbHelper.getInstance(getActivity()).countImages()) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.addimage));
                // With 9 pictures, getCount gives 10 cells and the add cell at position 9 is
                // hidden.
                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                Bitmap map = items.get(position).getBitmap();
                holder.imageView.setImageBitmap(map);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == dbHelper.getInstance(getActivity()).countImages()) {
                        Log.d(TAG, "点击了打开相册");
                        // Storage permission is requested with code 120. The album opens only when
                        // the callback reports that code and the permission is held; any other
                        // outcome shows a toast asking to enable storage in settings.
                        AndPermission.with(getContext())
                                .requestCode(120)
                                .permission(Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, List<String> grantedList) {
                                        Log.d(TAG, "onSucceed");
                                        if (requestCode == 120 && AndPermission.hasPermission(getContext(), Permission.STORAGE)) {
                                            Intent intent = new Intent(getContext(), AlbumActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getContext(), "请在设置中开启存储权限", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, List<String> deniedList) {
                                        Toast.makeText(getContext(), "请在设置中开启存储权限", Toast.LENGTH_LONG).show();
                                    }
                                }).start();
                    } else {//点击图片（传入位置和自己构造的List<String>）
                        // The popup receives every path and the tapped position, so it opens on
                        // the picture that was tapped.
                        ImagePagerPopup popup = new ImagePagerPopup(FeedBackFragment.this.getActivity(), imagePaths, position, 1);
                        popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        // The dismiss listener is attached after showing. On dismiss the grid
                        // reloads from the database, so it matches the stored images once the
                        // popup closes.
                        popup.listener = new ImagePagerPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                adapter.updateItems(dbHelper.getInstance(getActivity()).getAllImages());
                            }
                        };
                    }
                }

            });
            return convertView;
        }

        public final class ViewHolder {
            public ImageView imageView;
        }
    }

    @Override
    public void onResume() {
        // Refreshes the grid and pendingCount from the database each time the fragment resumes,
        // such as on returning from the album screen started in getView.
        adapter.updateItems(dbHelper.getInstance(getActivity()).getAllImages());
        super.onResume();
    }

    /**
     * Builds one JSON body and posts it as UTF-8 with content type text/html. It is called by the
     * submit listener when there are no pictures, or by uploadHandler once every upload result is
     * counted.
     */
    final void submitFeedback() {
        String url = AppConfig.accessUrl + "system/suggestion/suggest";
        JSONObject re = new JSONObject();
        HttpRequest request = new HttpRequest();
        StringEntity str = null;
        try {
            re.put("accesstoken", AppConfig.accessToken);
            re.put("content", contentInput.getText().toString());
            re.put("terminal", terminalInfo);
            // picurl is left out entirely when no upload succeeded, rather than sent as an empty
            // array.
            if (picUrls != null && picUrls.size() > 0) {
                JSONArray picArray = new JSONArray();
                for (String item : picUrls) {
                    picArray.put(item);
                }
                re.put("picurl", picArray);
            }
            try {
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
                re.put("appversion", pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // mail is added only when the field is non-empty.
            if (!TextUtils.isEmpty(mailInput.getText().toString()))
                re.put("mail", mailInput.getText().toString());
            str = new StringEntity(re.toString(), "UTF-8");

            System.out.println("submit feedback");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        request.post(getActivity(), url, str, "text/html", new HttpCallback() {
            @Override
            public void onComplete(int statusCode, String retString) {
                System.out.println("sstatusCode: " + statusCode);
                // Any status other than 200 shows the failure alert; the superclass callback still
                // runs afterwards.
                if (statusCode != 200)
                    showAlertMessage("反馈失败！");

                super.onComplete(statusCode, retString);
            }

            @Override
            public void onSuccess(String retString) {
                try {
                    Log.d(TAG, retString);
                    JSONObject jsonObject = new JSONObject(retString);
                    int rt = jsonObject.getInt("ret");
                    // ret 0 means success; any other value shows the failure alert.
                    if (rt == 0)
                        showAlertMessage("反馈成功，您的意见我们将尽快处理！");
                    else
                        showAlertMessage("反馈失败！");

                    // Clearing follows either alert, so the draft, stored pictures and grid are
                    // emptied even when ret is not 0. A reply that is not JSON or lacks ret skips
                    // the clearing.
                    dbHelper.getInstance(getActivity()).deleteTable("table_image");
                    savedContent = "";
                    savedMail = "";
                    contentInput.setText("");
                    mailInput.setText("");
                    // An empty list also resets pendingCount to 0 through updateItems.
                    adapter.updateItems(new ArrayList<ImageItem>());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(retString);
            }
        });
    }
}
