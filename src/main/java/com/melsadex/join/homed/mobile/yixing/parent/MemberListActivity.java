/*
 * Shows the parental-control member list by fetching the first page of up to 20 users for this
 * device, dropping the first entry and listing the rest by name. Tapping a member opens
 * MemberRuleActivity with that member's id and name. The loading animation starts in onCreate and
 * is hidden once a non-null reply arrives.
 */
package com.melsadex.join.homed.mobile.yixing.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

public class MemberListActivity extends BaseActivity {
	public ListView listView;
	GifView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		
		TextView back = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(back);

		TextView viewBase = (TextView) findViewById(R.id.title_text);
		viewBase.setText("家长控制");
		listView = (ListView) findViewById(R.id.listview);
		loadingView = (GifView) findViewById(R.id.loadingview);
		loadingView.setShow();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Requests page 1 with 20 users per page and device type 3, identified by this device's
		// number and the app's access token.
		String url = AppConfig.accessUrl
				+ "account/user/get_list?deviceno="
				+ DeviceInfo.getDeviceNo(MobileApplication.sApp)
				+ "&devicetype=3&pageidx="+1+"&pagenum=20&accesstoken="+AppConfig.accessToken;
		
		JSONApiHelper.callJSONAPI(
    			MobileApplication.sApp,
    			JSONApiHelper.CallbackType.NoCache,
    			url,
    			null,
    			new JSONApiHelper.StringResponseListener() {
    				public void onResponse(String respons) {

    					// On a null reply nothing happens, so the loading animation keeps running
    					// and no list is shown.
    					if (respons != null) {
							System.out.println("MemberManagerFragment,getdata: "+respons);
							loadingView.setHide();
							Gson gson = new Gson();
							UserListObject object = gson.fromJson(respons, UserListObject.class);
							// With a null or empty user list no adapter is set and the list stays
							// blank.
							if (object.getUser_list() != null && object.getUser_list().size()>0) {
								//不显示列表第一项
								object.getUser_list().remove(0);
								listView.setAdapter(new MemberAdapter(MemberListActivity.this, object.getUser_list()));
							}
    					}
    				}
    			}
    			);
	
	}
	
	
	/**
	 * Binds each remaining user to a settings row, with the icon font applied to the more view and
	 * the user name as the title.
	 */
	final class MemberAdapter extends ArrayAdapter<UserListObject.UserListItem> {

		public MemberAdapter(Context context, List<UserListObject.UserListItem> list) {
			super(context, 0, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MemberListActivity.this).inflate(R.layout.list_set_item1, parent, false);
			}
			View value = (TextView) convertView.findViewById(R.id.setitem_more);
			IconFont.applyToView((TextView) value);
			value = (TextView) convertView.findViewById(R.id.setitem_title);
			((TextView) value).setText(getItem(position).getUser_name());
			
			// The click reads the item again by position, so it opens the rules screen for the
			// user drawn in this row, passing that user's id and name as extras.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent periodListActivity = new Intent(MemberListActivity.this, MemberRuleActivity.class);
					periodListActivity.putExtra("userid", getItem(position).getUser_id());
					periodListActivity.putExtra("username", getItem(position).getUser_name());
					startActivity(periodListActivity);

				}
			});

			return convertView;
		}
	}
}
