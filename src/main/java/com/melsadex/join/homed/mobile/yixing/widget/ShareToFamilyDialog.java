/*
 * Shows a translucent dialog with no title where the user picks family members to share a program
 * with. onCreateView builds a horizontal pager and then calls initData. initData fetches the
 * account's user list, inserts an "all" entry when there is more than one user, and downloads each
 * real user's avatar before handing the list to the pager. Taps on the tiles flip entries in
 * selectState, which both the tiles and the share button read. The share button joins the chosen
 * ids and posts them with the program id and type taken from the fragment arguments.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.http.HttpRequest;
import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.DeviceInfo;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.entity.UserListObject.UserListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.BitmapDownloadThread;
import com.melsadex.join.homed.mobile.yixing.helper.ImageLoader;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToFamilyDialog extends DialogFragment {

	public final String logTag = ShareToFamilyDialog.class.getSimpleName();

	ViewPager familyPager;
	FamilyPagerAdapter familyAdapter;
	Button share;
	private View space;
	/**
	 * Counts avatar downloads that finished or failed; the pager is filled once this reaches the
	 * number of real users.
	 */
	int loadedCount = 0;
	String program_id = "";
	int shareType = 2;
	/**
	 * Downloaded avatars; the "all" tile draws at most the first five.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	List<UserListItem> userInfo;
	/**
	 * Maps user id to a chosen flag. The key "all" stands for the whole-family tile and is skipped
	 * when counting or sharing.
	 */
	Map<String,Boolean> selectState=new HashMap<String,Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle only affects a dialog not yet created, so it runs here, before the dialog and
		// view are built.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		// Bundle.getInt returns 0 when "type" is absent, replacing the default of 2.
		program_id = getArguments().getString("id");
		shareType = getArguments().getInt("type");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_homewatch, container, false);
		familyPager = (ViewPager) v.findViewById(R.id.homewatch_family);
		share = (Button) v.findViewById(R.id.share_ok);
		space = v.findViewById(R.id.space);
		// The pager starts with an empty list, and initData replaces it once the user list and
		// avatars are ready.
		familyAdapter = new FamilyPagerAdapter(new ArrayList<UserListObject.UserListItem>());
		familyPager.setAdapter(familyAdapter);
		// Tapping the space outside the panel closes the dialog.
		space.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		//分享点击事件
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the chosen ids with a leading bar: chosen 12 and 34 give "|12|34". The
				// order follows HashMap iteration, not the pager.
				int m = 0;
				String targetid = "";
				Iterator it = selectState.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();// 获取entry集合中的每个键值对
					System.out.println("key = " + (String) entry.getKey()+ ", Value = " +entry.getValue());
					if((Boolean) entry.getValue()&&!((String) entry.getKey()).equals("all")){
						m ++;
						targetid +="|"+(String) entry.getKey();
					}
				}
					// If nothing is chosen, a toast asks for at least one member and the dialog
					// closes without posting.
					if(m==0||TextUtils.isEmpty(targetid)){
					Toast.makeText(getActivity(), "请至少选择一位家庭成员分享！",Toast.LENGTH_SHORT).show();
					dismiss();
					return;
				}
					if(!TextUtils.isEmpty(targetid)){
						// Drops the leading bar, so "|12|34" becomes "12|34".
						targetid = targetid.substring(1);
						
					}
					
					// With an empty program id the dialog is dismissed and nothing is posted.
					if(TextUtils.isEmpty(program_id)){
						dismiss();
						return;
					}
				// Builds a JSON body with the access token, joined target ids, program id and
				// share type, and posts it as UTF-8 text.
				String url = AppConfig.slaveUrl + "share/share";
				StringEntity para=null;
				JSONObject obj =new JSONObject();
				HttpRequest mHttpRequest = new HttpRequest();
				try {
					obj.put("accesstoken", AppConfig.accessToken);
					obj.put("targetid",targetid);
					obj.put("id", program_id);
					obj.put("type", shareType);
					obj.put("targettype", 1);
					obj.put("reason","这个节目很赞！");
					para = new StringEntity(obj.toString(), "UTF-8");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mHttpRequest.post(MobileApplication.instance, url, para,"text/html", new HttpCallback() {
					@Override
					public void onSuccess(String josn) {
						try {
							Log.d(logTag, josn);
							JSONObject sub = new JSONObject(josn);
							// A ret of 0 means success; any other value shows the server's
							// ret_msg. Both paths close the dialog, but a reply that fails to
							// parse leaves it open.
							if (sub.getInt("ret") == 0) {
									Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
							
							} else {
									Toast.makeText(getActivity(), "分享失败！"+sub.getString("ret_msg"), Toast.LENGTH_SHORT).show();
								
							}
							dismiss();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(josn);
					}
				});
			}
		});
		// The user list is requested after the listeners are in place, since its response fills
		// familyAdapter.
		initData();
		return v;
	}

	void initData(){
		// Asks for the first page of up to 20 users for this device, with no cache.
		String url =AppConfig.accessUrl +"account/user/get_list?deviceno="+DeviceInfo.getDeviceNo((MobileApplication.instance))
					+ "&devicetype=3&pageidx=1&pagenum=20&accesstoken="+AppConfig.accessToken;
		JSONApiHelper.callJSONAPI(MobileApplication.instance
				, CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						// A null response or an empty user list leaves the pager empty.
						if( response != null){
							UserListObject uListObject = new Gson().fromJson(response, UserListObject.class);
							userInfo = uListObject.getUser_list();
							if(userInfo!=null&&userInfo.size()>0){
								bitmapArray.clear();
								// With two or more users, an "all" entry named 全家 goes to index 0;
								// a single user gets no such tile.
								if(userInfo.size()>1){
									UserListItem user = new UserListItem();
									user.setUser_id("all");
									user.setNick_name("全家");
									userInfo.add(0,user);
								}
								// Every entry, "all" included, starts unchosen. Then the logged-in
								// user's id is set true, which adds a key if that id is not in the
								// list.
								for(UserListItem  item:userInfo){
									selectState.put(item.getUser_id(),false);
								}
								selectState.put(AppConfig.userId+"",true);
								// A single user needs no avatar downloads, so the pager is filled
								// at once.
								if(userInfo.size()==1){
									familyAdapter.setUsers(userInfo);
								}else{
								// Index 0 is the "all" entry, so downloads start at 1. With 3
								// users the list holds 4 entries, 3 downloads run, and the pager
								// fills when loadedCount reaches 3.
								for (int m = 1; m < userInfo.size(); m++) {
									ImageLoader img = new ImageLoader(getActivity());
										String path = userInfo.get(m).getIcon_url().getIcon_140();
									ImageLoader.ImageCallback Callback = new ImageLoader.ImageCallback() {
										@Override
										public void onLoaded(Object object) {
												Bitmap bit = (Bitmap) object;
												loadedCount++;
												bitmapArray.add(bit);
											// Callbacks can arrive in any order, so bitmapArray
											// holds avatars in completion order, not user order.
											// onEmpty also counts toward loadedCount, so a
											// failed download does not keep the pager empty.
											if (loadedCount == (userInfo.size() - 1)) {
													familyAdapter.setUsers(userInfo);
											}

										}

										@Override
										public void onEmpty() {
											System.out.println("ShareToFamilyDialog.initData().new Callback() {...}.onError()");
											// A failed download can report on the download thread, so
											// the count and the pager update run on the UI thread.
											familyPager.post(new Runnable() {
												@Override
												public void run() {
													loadedCount++;
													if (loadedCount == (userInfo.size() - 1)) {
														familyAdapter.setUsers(userInfo);
													}
												}
											});
										}

									};
									new BitmapDownloadThread(img, path,Callback).start();
								}
								}
							}
						}
						

					}

				});
		
	}	
	
	

	/**
	 * Holds the member tiles for the pager. On each data change it rebuilds every tile, so
	 * checkbox marks follow selectState.
	 */
	final class FamilyPagerAdapter extends PagerAdapter {
		private List<UserListItem> users = new ArrayList<UserListItem>();
		/**
		 * Each notifyDataSetChanged sets this to the page count. getItemPosition then returns
		 * POSITION_NONE that many times, so the pager destroys and rebuilds every current tile
		 * instead of keeping stale views.
		 */
		private int refreshCount = 0;

		public FamilyPagerAdapter(List<UserListItem> users) {
			this.users = users;
		}

		public void setUsers(List<UserListItem> users) {
			this.users = users;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes a quarter of the pager's width, so four tiles show at once.
			return 0.25f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v;
			final UserListItem item = users.get(position);
			// A member tile shows one avatar loaded through ImageLoader2. Only index 0 of a
			// multi-entry list is the "all" tile, built from the first five downloaded avatars.
			if (users.size() == 1 || (users.size() > 1 && position > 0)) {
				v = LayoutInflater.from(container.getContext()).inflate(R.layout.homewatch_item1, container, false);
				RoundImageView img = (RoundImageView) v.findViewById(R.id.img);
				ImageLoader2.getInstance(getActivity()).displayImage(item.getIcon_url().getIcon_140(), img);
			} else {
				v = LayoutInflater.from(container.getContext()).inflate(R.layout.homewatch_item, container, false);
				((CircularImageView) v.findViewById(R.id.img)).setImageBitmaps(bitmapArray.subList(0, Math.min(5, bitmapArray.size())));
			}
			final TextView name = (TextView) v.findViewById(R.id.name);
			
			final TextView checkbox = (TextView)v.findViewById(R.id.checkbox);
			IconFont.applyToView(checkbox);
			boolean isSelect = false;
			isSelect = selectState.get(item.getUser_id());
			System.out.println("value:"+isSelect);
			// While "all" is chosen, every tile shows as chosen whatever its own entry holds.
			if(Boolean.TRUE.equals(selectState.get("all"))){
				isSelect=true;
			}
			// 初始化
			if (isSelect) {
				checkbox.setText(getResources().getString(R.string.icon_selected));
				checkbox.setTextColor(getResources().getColor(R.color.selected));
			}

			else {
				checkbox.setText(getResources().getString(R.string.icon_unselected));
				checkbox.setTextColor(getResources().getColor(R.color.unselected));
			}

			// The click handler negates this flag as captured when the tile was built, not as it
			// stands at click time.
			final boolean selected = selectState.get(item.getUser_id());
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping "all" sets every entry in the list, "all" included, to the opposite
					// of its captured flag.
					if (item.getUser_id().endsWith("all")) {
						// 点选全家时,设置所有成员为反状态
						for (UserListItem user : users) {
								selectState.put(user.getUser_id(), !selected);
						}
					} else {
							// A single member can only be toggled while "all" is not chosen;
							// otherwise the tap changes nothing but the recount and redraw below.
							if(!Boolean.TRUE.equals(selectState.get("all"))){
								if (checkbox.getText().toString().equals(getResources().getString(R.string.icon_selected))) {
								checkbox.setText(getResources().getString(R.string.icon_unselected));
								checkbox.setTextColor(getResources().getColor(R.color.unselected));
							} else {
								checkbox.setText(getResources().getString(R.string.icon_selected));
								checkbox.setTextColor(getResources().getColor(R.color.selected));
							}
								selectState.put(item.getUser_id(), selected ? false : true);

						}
					}
					// Recounts chosen members other than "all" for the button label, such as 确定(2)
					// for two members.
					int count =0;
					for (String key:selectState.keySet()) {

						if(selectState.get(key)&&!key.equals("all")){
							count++;
						}
					}
					share.setText("确定("+count+")");
					
						// Rebuilds every tile so the other tiles pick up a change made through
						// "all".
						familyAdapter.notifyDataSetChanged();
				}
			});

			name.setText(item.getNick_name());
					container.addView(v);
				return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Marks every current page for rebuilding before the pager queries item positions.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}
	}

}
