/*
 * Collects a short reason and posts a share of one video to the share service. newInstance packs
 * the video and target data into arguments. onCreateView unpacks them and builds a rounded white
 * card with poster, name, description, input and two buttons, and one clickListener serves both
 * buttons. A request is sent only while a network is connected, and a parsed reply shows a toast
 * and closes the dialog. The dialog is not cancelable, so it closes only through cancel, the back
 * key or a parsed reply.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpClient;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.protocol.a7.ProtocolLogger;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareReasonFragment extends DialogFragment {

	EditText reasonInput;// 输入框
	ImageView posterView;// 海报
	TextView nameView;// 节目名称
	TextView descriptionView;// 描述
	TextView cancelButton;
	TextView shareButton;//分享
	String TAG = "ShareReasonFragment";
	String videoId = "";// 影视id
	String videoName = "";// 影视剧名
	String posterDir = "";// 海报
	String imageUrl = "";// 图片的url地址
	String description = "";// 描述
	/**
	 * Replaced by the "type" argument in onCreateView and sent to the service as a string.
	 */
	int shareType = 2;// 类型
	/**
	 * Sent as targetid in the share request.
	 */
	String userIds = "0";


	/**
	 * Data travels in arguments, which survive recreation; each key written here must match the
	 * key read in onCreateView.
	 */
	public static ShareReasonFragment newInstance(String videoname,
												  String videoid, String imageUrl,String posterdir, String desc, int type,String user_ids) {
		ShareReasonFragment f = new ShareReasonFragment();

		Bundle args = new Bundle();
		args.putString("videoname", videoname);
		args.putString("imageUrl", imageUrl);
		args.putString("videoid", videoid);
		args.putString("videoname", videoname);
		args.putString("posterdir", posterdir);
		args.putString("desc", desc);
		args.putInt("type", type);
		args.putString("user_ids",user_ids);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		videoId = getArguments().getString("videoid");
		videoName = getArguments().getString("videoname");
		posterDir = getArguments().getString("posterDir");
		imageUrl = getArguments().getString("imageUrl");
		description = getArguments().getString("desc");
		shareType = getArguments().getInt("type");
		userIds = getArguments().getString("user_ids");


		// A transparent window background lets the rounded corners of the card drawable show.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Must run before the dialog's content is set, which DialogFragment does after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.fragment_share_reason, container,
				false);

		// With cancelation off, outside touches and back no longer close the dialog by default, so
		// the key listener below handles back itself.
		this.setCancelable(false);

		GradientDrawable d = new GradientDrawable();
		d.setColor(0xffffffff);
		d.setCornerRadius(AppConfig.dpToPx(15));
		d.setStroke(0, 0);
		view.setBackground(d);

		posterView = (ImageView) view.findViewById(R.id.poster);
		nameView = (TextView) view.findViewById(R.id.name);
		descriptionView = (TextView) view.findViewById(R.id.description);
		reasonInput = (EditText) view.findViewById(R.id.reason);
		cancelButton = (TextView) view.findViewById(R.id.cancel);
		shareButton = (TextView) view.findViewById(R.id.share);

		if (!TextUtils.isEmpty(imageUrl)) {
			Glide.with(getActivity()).load(imageUrl).into(posterView);
		}

		// The final setColor(WHITE) overrides #fafafa, leaving a white input with a 1 dp #e0e0e0
		// border and 5 dp corners.
		GradientDrawable inputDrawable = (GradientDrawable) getResources()
				.getDrawable(R.drawable.bg_black_line_rect);
		inputDrawable.setStroke((int) AppConfig.dpToPx(1), Color
				.parseColor("#e0e0e0"));
		inputDrawable.setColor(Color.parseColor("#fafafa"));
		inputDrawable.setCornerRadius(AppConfig.dpToPx(5));
		inputDrawable.setColor(Color.WHITE);
		reasonInput.setBackgroundDrawable(inputDrawable);

		nameView.setText(videoName);

		if (!TextUtils.isEmpty(description)) {
			descriptionView.setText(description);
		}

		cancelButton.setOnClickListener(clickListener);

		shareButton.setOnClickListener(clickListener);

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Back-key events are consumed after dismissing; all other keys fall through to
				// default handling.
				boolean handled = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					dismiss();
					handled = true;
				}
				return handled;
			}

		});

		return view;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel:
					ShareReasonFragment.this.dismiss();
					break;
				case R.id.share:
					// A share needs an active network that is both connected and available;
					// otherwise only a toast appears and nothing is sent.
					ConnectivityManager manager = (ConnectivityManager) BaseApplication.instance
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = manager.getActiveNetworkInfo();
					final boolean useable = info != null && info.isConnected()
							&& info.isAvailable();
					if (!useable) {
						ToastUtil.showCenterToast(getActivity(), getResources()
								.getString(R.string.network_disconnection));
					} else {
						if (TextUtils.isEmpty(videoId)) {
							dismiss();
						}
						String reason = reasonInput.getText().toString();
						// An empty input is replaced by a default praise text, so the user can
						// share without typing.
						if (TextUtils.isEmpty(reason)) {
							reason = "这个节目很赞！";
						}
						// A reason made only of whitespace, such as three spaces, matches ^\s+$
						// and gets a prompt instead of a request.
						if (TextUtils.isEmpty(reason)
								|| Pattern.matches("^\\s+$", reason)) {
							ToastUtil.showCenterToast(getActivity(), "您还未输入内容哦");
						} else {
							// The filtered text is what gets sent, and an empty result blocks the
							// share. Comparing it with inputReason later shows whether characters
							// were removed.
							final String content = AppUtils.filterComment(reason);
							if (TextUtils.isEmpty(content)) {
								ToastUtil.showCenterToast(getActivity(),
										"暂不支持您输入的内容");
							} else {
								final String inputReason = reason;
								ApiManager.getInstance();
								String type = "" + shareType;
								FragmentActivity activity = getActivity();
								HttpCallback callback = new HttpCallback() {
									@Override
									public void onSuccess(
											String resultJson) {
										try {
											Log.d(TAG,resultJson);
											JSONObject jsonObj = new JSONObject(
													resultJson);
											int ret = jsonObj
													.getInt("ret");
											// A ret of 0 means success, and the toast wording
											// depends on whether filtering changed the text. Any
											// other ret shows the server's ret_msg.
											if (ret == 0) {
												if (inputReason.equals(content)) {
													Toast.makeText(
															getActivity(),
															"分享成功",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													ToastUtil
															.showCenterToast(
																	getActivity(),
																	"分享成功，已为您过滤特殊字符或表情");
												}
											} else {
												ToastUtil
														.showCenterToast(
																getActivity(),
																"分享失败！"
																		+ jsonObj
																		.getString("ret_msg"));
											}
											// The dialog closes for any parsed ret; a
											// JSONException skips this and leaves it open.
											ShareReasonFragment.this
													.dismiss();

										} catch (JSONException e) {
											e.printStackTrace();
										}
										super.onSuccess(resultJson);
									}

								};
								String url = AppConfig.slaveUrl + "share/share";
								JSONObject params = new JSONObject();
								HttpClient client = new HttpClient();
								StringEntity entity = null;
								try {
									params.put("accesstoken", AppConfig.accessToken);
									params.put("targetid", userIds);
									params.put("id", videoId);
									params.put("type", type);
									params.put("targettype", 1);
									params.put("reason", content);
									// The body is the JSON parameters encoded as UTF-8.
									entity = new StringEntity(params.toString(), "UTF-8");
									// 日志中不输出 accesstoken
									JSONObject logged = new JSONObject(params.toString());
									logged.remove("accesstoken");
									ProtocolLogger.log("APIManager", "para: " + logged.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// The JSON body is posted with content type text/html, and the
								// reply goes to the callback above.
								client.post(activity, url, entity, "text/html", callback);
							}
						}
					}
					break;
				default:
					break;
			}
		}

	};
}
