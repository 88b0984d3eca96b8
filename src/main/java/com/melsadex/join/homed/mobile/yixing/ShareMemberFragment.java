/*
 * Confirmation dialog that shows the chosen video's name, description and poster, takes an
 * optional reason, and posts one share request for the user ids picked in ShareFragment.
 * newInstance packs the values into arguments, and onCreateView reads them back and wires both
 * buttons to clickListener. ShareResponseCallback reports the result of the request. Cancelling,
 * or a reply that parses with a ret field, finishes MyHomeActivity.instance and dismisses the
 * dialog.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMemberFragment extends DialogFragment {
  TextView cancelButton;
  TextView shareButton;
  EditText reasonInput;
  TextView nameView;
  TextView descView;
  ImageView poster;
  String videoId = "";
  String videoName = "";
  String posterDir = "";
  String imageUrl = "";
  String desc = "";
  int shareType = 2;
  /**
   * Ids joined by '|', or "0" when none were picked.
   */
  String userIds = "0";
  String tag = getClass().getSimpleName();
  Handler handler = new Handler() {
	@Override
	public final void handleMessage(Message msg) {
	}
  };
  View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public final void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			// Cancelling closes the host activity as well as this dialog.
			ToastUtil.showToastWithDuration(getActivity(), "取消分享", 2000);
			MyHomeActivity.instance.finish();
			dismiss();
			break;
		case R.id.share:
			if(TextUtils.isEmpty(videoId)){
				dismiss();
			}
			String url = AppConfig.slaveUrl + "share/share";
	        StringEntity se = null;
	        JSONObject jo = new JSONObject();
	        HttpRequest hr = new HttpRequest();
	        try
	        {
	          jo.put("accesstoken", AppConfig.accessToken);
	          jo.put("targetid", userIds);
	          jo.put("id", videoId);
	          jo.put("type", shareType);
	          jo.put("targettype", 1);
	          // Only a reason that is blank once spaces are removed is replaced by the default
	          // text; otherwise the text is sent as typed, spaces included.
	          String reason = reasonInput.getText().toString().replaceAll(" ", "");
	          if (reason.length() == 0)
	          {
	            jo.put("reason", "这个节目很赞！");
	          }
	          else
	          {
	            jo.put("reason", reasonInput.getText().toString());
	          }

	          // The JSON text is encoded as UTF-8 and posted with content type text/html.
	          se = new StringEntity(jo.toString(), "UTF-8");
	        }
	        catch (JSONException e)
	        {
	          e.printStackTrace();
	        }
	        catch (UnsupportedEncodingException e)
	        {
	          e.printStackTrace();
	        }
	        hr.post(MobileApplication.appContext, url, se , "text/html", new ShareResponseCallback(ShareMemberFragment.this));
			break;
		}
		
		
	}
  };

  /**
   * The url argument is stored under imageUrl and loaded as the poster image.
   */
  public static ShareMemberFragment newInstance(String videoName, String videoid, String url, String posterDir, String desc, int type, String userIds) {
    ShareMemberFragment memberShareFragment = new ShareMemberFragment();
    Bundle bundle = new Bundle();
    bundle.putString("videoname", videoName);
    bundle.putString("imageUrl", url);
    bundle.putString("videoid", videoid);
    bundle.putString("videoname", videoName);
    bundle.putString("posterdir", posterDir);
    bundle.putString("desc", desc);
    bundle.putInt("type", type);
    bundle.putString("user_ids", userIds);
    memberShareFragment.setArguments(bundle);
    return memberShareFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Style 1 is STYLE_NO_TITLE; theme 0 keeps the default dialog theme.
    setStyle(1, 0);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share, container, false);

    this.videoId = getArguments().getString("videoid");
    this.videoName = getArguments().getString("videoname");
    this.posterDir = getArguments().getString("posterDir");
    this.imageUrl = getArguments().getString("imageUrl");
    this.desc = getArguments().getString("desc");
    // getInt returns 0 when type is missing.
    this.shareType = getArguments().getInt("type");
    this.userIds = getArguments().getString("user_ids");
    this.cancelButton = ((TextView)rootView.findViewById(R.id.cancel));
    this.shareButton = ((TextView)rootView.findViewById(R.id.share));
    this.nameView = ((TextView)rootView.findViewById(R.id.name));
    this.descView = ((TextView)rootView.findViewById(R.id.description));
    this.poster = ((ImageView)rootView.findViewById(R.id.poster));
    this.reasonInput = ((EditText)rootView.findViewById(R.id.reason));

    this.nameView.setText(this.videoName);
    // The description is set only when it has non-space characters; otherwise the layout's own
    // text stays.
    if (this.desc.replaceAll(" ", "").length() > 0)
      this.descView.setText(this.desc);
    ImageLoader2.getInstance(getActivity()).displayImage(this.imageUrl, this.poster);

    this.cancelButton.setOnClickListener(this.clickListener);
    this.shareButton.setOnClickListener(this.clickListener);

    return rootView;
  }

  static final class ShareResponseCallback extends HttpCallback
  {
    final ShareMemberFragment outer;

    ShareResponseCallback(ShareMemberFragment fragment)
    {
      this.outer = fragment;
    }

    @Override
    public final void onResponse(String response)
    {
      try
      {
        Log.d(this.outer.tag, response);
        JSONObject json = new JSONObject(response);
        // A ret of 0 means success; any other value shows ret_msg from the reply.
        if (json.getInt("ret") == 0)
        {
          if (this.outer.getActivity() != null)
            Toast.makeText(this.outer.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
        }
        else if (this.outer.getActivity() != null)
        {
          Toast.makeText(this.outer.getActivity(), "分享失败！" + json.getString("ret_msg"), Toast.LENGTH_SHORT).show();
        }
        // Finishing and dismissing happen after both success and failure, but are skipped when the
        // reply is not JSON or lacks ret, because the JSONException jumps past them.
        MyHomeActivity.instance.finish();
        this.outer.dismiss();
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      // The base callback runs in every case, after the dialog has been handled.
      super.onResponse(response);
    }
  }
}
