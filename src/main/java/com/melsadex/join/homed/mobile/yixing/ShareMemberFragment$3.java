package com.melsadex.join.homed.mobile.yixing;

import android.util.Log;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ShareMemberFragment$3 extends HttpCallback
{
  final ShareMemberFragment outer;

  ShareMemberFragment$3(ShareMemberFragment fragment)
  {
    this.outer = fragment;
  }

  @Override
  public final void onResponse(String response)
  {
    // Success or failure, the dialog and the home activity close only when the response parses as
    // JSON.
    try
    {
      Log.d(this.outer.tag, response);
      JSONObject json = new JSONObject(response);
      // A ret of 0 means the share succeeded. Any other value shows ret_msg from the server.
      if (json.getInt("ret") == 0)
      {
        // Toast duration 0 is LENGTH_SHORT.
        if (this.outer.getActivity() != null)
          Toast.makeText(this.outer.getActivity(), "分享成功", 0).show();
      }
      else if (this.outer.getActivity() != null)
      {
        Toast.makeText(this.outer.getActivity(), "分享失败！" + json.getString("ret_msg"), 0).show();
      }
      MyHomeActivity.instance.finish();
      this.outer.dismiss();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    super.onResponse(response);
  }
}
