/*
 * Collects a written suggestion, an optional mail address and pictures held in a local image
 * table, then posts them to the server. Typing keeps the static content and mailcontent fields
 * current, and the grid reads the table through dbHelper. submit checks login and text, then
 * starts one thread per picture. Each uploadFile reports to mHandler on the main thread, which
 * calls suggest once the collected urls reach pic_count. suggest posts the JSON body and, when the
 * reply parses, clears the table, the statics and both fields.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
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

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.mobile.yixing.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseFragment {
	public static String TAG = FeedBackFragment.class.getSimpleName();
	
	/**
	 * Static, so the draft outlives this fragment instance; initView restores it, and the back
	 * button or a parsed reply clears it.
	 */
	public static String content;
	public static String mailcontent;
    public static Bitmap bimap = null;
    
	private TextView back,title;
	private TextView system;
	private AutofitTextView version;
	private EditText input;
	private EditText mail;
	private TextView count;
	private Button submit;
	
	private View rootView;
    
    /**
     * Built once in initView with device type 3, the OS release and the model; suggest sends it as
     * "terminal".
     */
    JSONObject jsonObject;
    
    private GridView noScrollgridview;
    private GridAdapter mAdapter;
	public Handler mHandler;
    
    /**
     * Urls arrive in the order upload replies reach the handler, not in picture order; submit
     * clears the list before each send.
     */
    public List<String> picurls = new ArrayList<String>();
    /**
     * Number of uploads the handler waits for; the handler lowers it by one for each upload that
     * throws or gets a non-zero ret, so a failed picture does not block sending.
     */
    public int pic_count = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_feedback, container, false);
		initView(root);
		rootView = root;
		return root;
	}

	private void initView(View v) {
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
        Icon.applyTypeface(back);
		title.setText("意见反馈");
		
		system = (TextView) v.findViewById(R.id.system);
		version = (AutofitTextView) v.findViewById(R.id.apk_version);
		input = (EditText) v.findViewById(R.id.input_feedback);
		mail = (EditText) v.findViewById(R.id.input_mail);
		count = (TextView) v.findViewById(R.id.input_count);
		submit = (Button) v.findViewById(R.id.submit);
		
		system.setText("系统： "+ Build.VERSION.RELEASE);
		try {
			// A NameNotFoundException is only printed, and the label keeps whatever text the
			// layout gave it.
			version.setText("客户端版本："+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			jsonObject = new JSONObject();
			jsonObject.put("devicetype", 3);
			jsonObject.put("osversion", ""+Build.VERSION.RELEASE);
			jsonObject.put("model", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        noScrollgridview = (GridView) v.findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        List<ImageItem> selectItems = dbHelper.getInstance(getActivity()).getAllImages();
        // Seeds the count from the table; submit sets it again from a fresh read before uploading.
        pic_count = selectItems.size();
        mAdapter = new GridAdapter(getActivity(), selectItems);
        noScrollgridview.setAdapter(mAdapter);
        
		// Refills the fields from the statics when the view is rebuilt during the same process.
		if(!TextUtils.isEmpty(content)) {
			input.setText(content);
		}
		if(!TextUtils.isEmpty(mailcontent)) {
			mail.setText(mailcontent);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = "";
				mailcontent = "";
				// Going back discards the draft text and the selected pictures, so the next visit
				// starts empty.
				dbHelper.getInstance(getActivity()).deleteTable("table_image");
				getActivity().onBackPressed();
			}
		});
		// The counter starts at 0 of 200; the 200 is only shown, and this code checks no length.
		count.setText(Html.fromHtml("<font  size='2' color='#8C593A'>0" +"</font><font  size='2' color='#666666'>/200</font>"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OperationUtils.hideKeyboard(getActivity());
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content1 = s.toString();
				// Each edit is stored in the static, and the counter shows the character count, so
				// typing "hello" shows 5/200.
				content = s.toString();
				String text = "<font  size='2' color='#8C593A'>"+(content1.length()) +"</font><font  size='2' color='#666666'>/200</font>";
				FeedBackFragment.this.count.setText(Html.fromHtml(text));
			}
		});
		
		mail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mailcontent = s.toString();
			}
		});
		// Collects uploaded picture urls; once every upload has reported back, the suggestion is sent.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// sendEmptyMessage leaves obj null, and TextUtils.isEmpty treats null as
					// empty, so failure reports take the else branch.
					String url = (String)msg.obj;
					if(!TextUtils.isEmpty(url)) {
						picurls.add(url);
					} else {
						pic_count -= 1;
					}
					// Uses >= because pic_count can drop below the number of urls already added
					// when a later upload fails. With 3 pictures, 2 succeeding and 1 throwing,
					// pic_count becomes 2 and the send happens once both urls are in. Failures are
					// counted here on the main thread, so only the last report reaches the target.
					if(picurls.size() >= pic_count) {
						suggest();
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	
    @Override
    public void onResume() {
    	// Reloads the grid from the table on every resume, for example after the album screen
    	// opened from the add cell closes; setData also resets pic_count to the table size.
    	mAdapter.setData(dbHelper.getInstance(getActivity()).getAllImages());
    	super.onResume();
    }
    
	/**
	 * Builds the body with accesstoken, content and terminal, plus picurl only when urls exist,
	 * appversion, and mail only when typed. It posts the body with a text/html content type.
	 */
	void suggest() {
		String updateUrl = MobileConfig.SERVER_ACCESS + "system/suggestion/suggest";
		JSONObject para = null;
		para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", MobileConfig.access_token);
			para.put("content", input.getText().toString());
			para.put("terminal", jsonObject);
			
			if(picurls != null && picurls.size() > 0 ) {
				JSONArray url = new JSONArray();
				for(String str : picurls) 
					url.put(str);
				para.put("picurl", url);
				}
			try {
				para.put("appversion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if(!TextUtils.isEmpty(mail.getText().toString())) {
				para.put("mail", mail.getText().toString());
			}
			// The UTF-8 charset makes Chinese text go out as UTF-8 bytes.
			entity = new StringEntity(para.toString(), "UTF-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mClient.post(getActivity(), updateUrl, entity, "text/html", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String _content) {
				// Ret 0 shows the success tip and any other ret the failure tip, and both clear
				// the draft. A body that is not JSON or lacks ret throws before the clearing, so
				// the draft stays.
				try {
					Log.d(TAG, _content);
					JSONObject obj = new JSONObject(_content);
					int ret = obj.getInt("ret");
					if(ret == 0) {
						showTip("反馈成功，您的意见我们将尽快处理！");
					}else {
						showTip("反馈失败！");
					}
					dbHelper.getInstance(getActivity()).deleteTable("table_image");
					content = "";
					mailcontent = "";
					input.setText("");
					mail.setText("");
					mAdapter.setData(new ArrayList<ImageItem>());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(_content);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("sstatusCode: "+statusCode);
				if(statusCode != 200) {
					showTip("反馈失败！");
				}
				super.onSuccess(statusCode, content);
			}
		});
		
	}
	
	/** The message in the text-only tip dialog. */
	void showTip(String tip) {
		MessageDialog.createWithMessage(105, tip).show(getFragmentManager(), "tipDialog");
	}

	void submit() {
		// A negative MobileConfig.islogin stops submission with a tip telling the user to log in.
		if (MobileConfig.islogin < 0) {
			showTip("登录后才能使用此功能，请先登录！");
			return;
		}
		String content0 = input.getText().toString();
		if(TextUtils.isEmpty(content0)) {
			showTip("意见内容不能为空，请重新输入！");
			input.requestFocus();
			return;
		}
		
		// pic_count is set before any thread starts, so the handler compares against the full
		// picture count from the first report. Each upload runs on its own thread because
		// HttpURLConnection blocks and Android forbids network calls on the main thread. The
		// threads finish in no fixed order.
		List<ImageItem> selectItems = dbHelper.getInstance(getActivity()).getAllImages();
		if(selectItems != null && selectItems.size() > 0) {
			pic_count = selectItems.size();
			picurls.clear();
			System.err.println("上传图片-----");
			for (final ImageItem item : selectItems) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						uploadFile(item.imagePath);
					}
				});
				thread.start();
			}
		}else {
			// With no pictures the suggestion goes out at once, without picurl.
			picurls.clear();
			suggest();
		}
		 
		
	}
	
	 /**
	  * The argument is a local file path. The multipart body is written by hand: the opening
	  * boundary, the disposition for part file1 with a fixed file name, a blank line, the raw file
	  * bytes, then the closing boundary ending in "--".
	  */
	 private void uploadFile(String uploadurl) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String actionUrl = MobileConfig.SERVER_SLAVE+"httpdocsup/suggestion?accesstoken="+MobileConfig.access_token+"&type=2";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file1\";filename=\"newimage.jpg\"" + end);
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(uploadurl);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();

			InputStream is = con.getInputStream();
			int ch;
			StringBuffer response = new StringBuffer();
			// Each byte becomes one char, which keeps ASCII JSON intact.
			while ((ch = is.read()) != -1) {
				response.append((char) ch);
			}
			System.out.println("上传成功"+response.toString().trim());
			
			JSONObject object = new JSONObject(response.toString().trim());
			// A reply without url throws here before ret is read, so it reaches the catch and
			// reports as a failure.
			String rul = object.getString("url");
			int ret = object.getInt("ret");
			if(ret== 0 ) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = rul;
				mHandler.sendMessage(msg);
			}else {
				// A non-zero ret still counts as reported, without a url; the handler lowers
				// pic_count.
				mHandler.sendEmptyMessage(0);
			}
			ds.close();
		} catch (Exception e) {
			// Thrown uploads report without a url, as the non-zero ret path does; the handler
			// lowers pic_count.
			mHandler.sendEmptyMessage(0);
			System.out.println("上传失败"+e);
		}

	}
	 
	 /**
	  * Shows the selected pictures plus an add cell. urilist holds the image paths in the same
	  * order as imagelists, for the browse popup.
	  */
	 public class GridAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private List<ImageItem> imagelists =  new ArrayList<ImageItem>();
			private List<String> urilist =  new ArrayList<String>();
			
			private boolean shape;


			public GridAdapter(Context context, List<ImageItem> items) {
				inflater = LayoutInflater.from(context);
				imagelists = items;
				urilist.clear();
				for (ImageItem item : imagelists) {
					urilist.add(item.getImagePath());
				}
			}

			// One extra cell for the "add image" button, at most 10 cells.
			public int getCount() {
				// For example, 4 images give 5 cells and 12 images give 10.
				if (imagelists != null && imagelists.size() > 0)
					return (imagelists.size() >= 9) ? 10 : (imagelists.size() + 1);
				else
					return 1;
			}

			public void setData(List<ImageItem> items) {
				imagelists = items;
				urilist.clear();
				for (ImageItem item : imagelists) {
					urilist.add(item.getImagePath());
				}
				// Resets pic_count to the new list size, so the empty list set after a reply makes
				// it 0.
				pic_count = items.size();
				notifyDataSetChanged();
			}
			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}


			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The add cell is the one whose position equals the table's image count. With nine
				// pictures it sits at position 9 and is hidden, so no more can be added.
				if(position == dbHelper.getInstance(getActivity()).countImages()){
					holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.addimage));
					if (position == 9) 
						holder.image.setVisibility(View.GONE);
				}else{
					Bitmap bmp = imagelists.get(position).getBitmap();
					holder.image.setImageBitmap(bmp);
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The add cell opens AlbumActivity. Any other cell opens the browse popup
						// at that index over the path list, and the popup's update callback
						// reloads the grid from the table.
						if(position == dbHelper.getInstance(getActivity()).countImages()){
							Intent intent = new Intent(getActivity(),AlbumActivity.class);
							startActivity(intent);
						}else{
							ImageBrowsePopupWindow window = new ImageBrowsePopupWindow(getActivity(), urilist, position, 1);
							window.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							window.setListener(new ImageBrowsePopupWindow.updateListener() {
								
								@Override
								public void update() {
									mAdapter.setData(dbHelper.getInstance(getActivity()).getAllImages());
								}
							});
						}
					}
				});
				return convertView;
			}
			public class ViewHolder {
				public ImageView image;
			}
	 }

}
