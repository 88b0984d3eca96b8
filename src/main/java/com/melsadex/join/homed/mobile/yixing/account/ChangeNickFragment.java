/*
 * Shows a nickname editor and posts the new nickname to the account "adjust_info" endpoint.
 * newInstance packs the member flag and user id into the fragment arguments, and onCreateView
 * reads them back while wiring the views. One click listener handles the back, save, clear and
 * background taps. A text watcher shows the clear icon only while the input holds text. Saving
 * sends the access token and nickname, plus the numeric user id when a member's nickname is being
 * edited. A reply with "ret" 0 shows success, any other value shows failure, and in both cases the
 * page then closes.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.CommonUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickFragment extends BaseFragment{
	public static String TAG = ChangeNickFragment.class.getSimpleName();

	/**
	 * Holds the inner changenickView, not the inflated root. Tapping this view hides the keyboard.
	 */
	private View rootView;
	private TextView backView;
	private TextView titleView;
	private TextView saveView;

	private EditText nickInput;
	TextView deleteView;
	
	/**
	 * Boolean read from the "member" argument, which is false when the argument is missing.
	 */
	Boolean isMember;
	String userId;
	
	/**
	 * The values go through setArguments, so they survive the framework recreating the fragment.
	 * Fields set in a constructor would not.
	 */
	public static ChangeNickFragment newInstance(Boolean member,String userid) {
		ChangeNickFragment fragment = new ChangeNickFragment();

		Bundle args = new Bundle();
		args.putBoolean("member", member);
		args.putString("userid", userid);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isMember = getArguments().getBoolean("member");
		userId = getArguments().getString("userid");
		
		View rootView = inflater.inflate(R.layout.fragment_changenick, container, false);
		// The local rootView shadows this field. The field receives the inner container, and the
		// method returns the full inflated layout.
		this.rootView = (View) rootView.findViewById(R.id.changenickView);

		backView = (TextView) rootView.findViewById(R.id.title_back);
		titleView = (TextView) rootView.findViewById(R.id.title_text);
		titleView.setText("昵称");

		saveView = (TextView) rootView.findViewById(R.id.title_right);
		saveView.setText("保存");
		saveView.setVisibility(View.VISIBLE);
		saveView.setTextSize(15);

		IconFont.applyToView(backView);

		nickInput = (EditText) rootView.findViewById(R.id.input_nick);

		deleteView = (TextView) rootView.findViewById(R.id.input_delete);
		IconFont.applyToView(deleteView);
		// Starts hidden because the input starts empty. The watcher below shows the icon once text
		// is typed.
		deleteView.setVisibility(View.GONE);

		backView.setOnClickListener(clickListener);
		saveView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		this.rootView.setOnClickListener(clickListener);

		nickInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Typing "a" shows the clear icon, and deleting the last character hides it again.
				if(TextUtils.isEmpty(text)){
					deleteView.setVisibility(View.GONE);
				}
				else{
					deleteView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		return rootView;
	}

	/**
	 * A single listener serves four views and chooses the action by the tapped view's id.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.title_right:
				String nick = nickInput.getText().toString();
				// Only zero-length input is rejected. A nickname made of spaces passes, because
				// isEmpty checks length alone.
				if (TextUtils.isEmpty(nick)) {
					showAlertMessage("输入昵称为空，请重新输入！");
					nickInput.requestFocus();
				} else {
					String reqstring = AppConfig.accessUrl+ "account/user/adjust_info";
					JSONObject reqBody = new JSONObject();
					HttpRequest request = new HttpRequest();
					StringEntity reqentity = null;
					try {
						reqBody.put("accesstoken", AppConfig.accessToken);
						reqBody.put( "nickname", nick);
						// For a member, userId must parse as a long. For example "1024" is sent as
						// the JSON number 1024, while null or non-numeric text throws
						// NumberFormatException, which the catches below do not handle.
						if (isMember) {
							reqBody.put( "userid", Long.parseLong(userId));
						} 
						// The body is encoded as UTF-8 so Chinese nicknames reach the server
						// intact. It is posted with content type "text/html".
						reqentity = new StringEntity(reqBody.toString(), "UTF-8");
						System.out.println("adjust: "+reqBody.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					request.post(getActivity(), reqstring, reqentity, "text/html", new HttpCallback(){
						@Override
						public void onSuccess(String response) {
							try {
								Log.d(TAG, response);
								// getActivity is null once the fragment has been detached before
								// the reply arrives, and then the reply is only logged.
								if (getActivity() != null) {
									if (new JSONObject(response).getInt("ret") == 0) {
										showAlertMessage("修改成功!");
									} else {
										showAlertMessage("修改失败!");
									}
									// Closes the page after either message. A reply that is not
									// valid JSON skips this call, so the page stays open.
									getActivity().onBackPressed();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(response);
						}
					});
				}
				break;
			case R.id.input_delete:
				// Clearing the text fires the watcher, which hides the clear icon again.
				nickInput.setText("");
				break;
			case R.id.changenickView:
				CommonUtil.hideKeyboard(getActivity());
				break;
			default:
				break;
			}
		}
	};

}
