/*
 * A full-screen, translucent, titleless dialog that lists programs fetched for the typeNine label
 * and lets the user pick one. onCreateView reads the channel id from the arguments and wires the
 * empty space and the cancel button to dismiss. It then requests the program list; the JSON reply
 * is parsed with Gson, shown through ProgramAdapter, and scrolled toward the row whose id equals
 * that channel id. Tapping a row passes its id to switchListener.onChannelSelected and dismisses.
 * dismiss itself calls onDismiss whenever a listener is set.
 */
package com.melsadex.join.homed.mobile.yixing.carema;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.SimpleListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class MonitorSwitchFragment extends DialogFragment {
	
	public static String TAG = MonitorSwitchFragment.class.getSimpleName();
	
	String channelId;
	
	private TextView cancelButton;
	private TextView titleView;
	ListView programList;
	List<ProgramListItem> programs = new ArrayList<ProgramListObject.ProgramListItem>();
	
	/**
	 * The id is stored under the key "id", which onCreateView reads back. A null id matches no
	 * row, so nothing is highlighted and no scroll position is set.
	 */
	public static MonitorSwitchFragment newInstance(String channelId) {
		System.out.println("MonitorSwitchFragment,create");
		MonitorSwitchFragment fragment = new MonitorSwitchFragment();
		Bundle args = new Bundle();
		args.putString("id", channelId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Callbacks for when the dialog closes and for the id of the chosen row.
	 */
	public interface SwitchListener {
		public void onDismiss();

		public void onChannelSelected(String id);
	}

	SwitchListener switchListener;

	/**
	 * Every close path goes through here: the space view, the cancel button and row taps. The
	 * listener is told only after the dialog has been dismissed.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (switchListener != null)
			switchListener.onDismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before the dialog is built, which gives a translucent full-screen
		// window with no title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("MonitorSwitchFragment,onCreateView");
		channelId = getArguments().getString("id", null);
		View view = inflater.inflate(R.layout.frag_channel_switch, container, false);
		System.out.println("MonitorSwitchFragment,initUI");
		spaceView = view.findViewById(R.id.channelswitch_space);
		// A tap on the area around the list closes the dialog, the same as the cancel button.
		spaceView.setOnClickListener(dismissListener);
		cancelButton = (TextView) view.findViewById(R.id.cancel);
		titleView = (TextView) view.findViewById(R.id.title);
		IconFont.applyToView(cancelButton);
		cancelButton.setOnClickListener(dismissListener);
		programList = (ListView) view.findViewById(R.id.channelswitch_listview);
		titleView.setText("监控列表");
		
		
		// Without the typeOne tree or the typeNine entry the request is never sent and the list stays empty.
		TypeChildren channel = MobileApplication.getTypeChildren(AppConfig.typeOne);
		TypeChildren label = MobileApplication.getTypeChildren(AppConfig.typeNine);
		if (channel == null || label == null) {
			Log.i(TAG, "channel is null");
		} else {
			// A single request for page 1 with up to 500 entries; programs past the 500th are
			// never loaded.
			String url = AppConfig.slaveUrl + "homed/program/get_list";
			RequestParams params = new RequestParams();
			params.put("accesstoken", AppConfig.accessToken);
			params.put("sdsize", "246x138");
			params.put("hdsize", "246x138");
			params.put("vodsize", "246x138");
			// The channel size parameter joins the app's small thumbnail size and 246x138 with a
			// pipe.
			params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
			params.put("appsize", "246x138");
			params.put("livesize", "246x138");
			params.put("musicsize", "246x138");
			params.put("pageidx", "1");
			params.put("pagenum", "500");
			// The typeNine entry was checked above together with the typeOne tree.
			params.put("label", "" + label.getId());
			Log.d("luowl", "getProgramListData url:" + url + "?" + params);
			JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.ForceUpdate, url, params,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String response) {
							// A null reply, or a body without a list, leaves the list empty and
							// unscrolled.
							if (response != null) {
								GsonBuilder gb = new GsonBuilder();
								Gson gs = gb.create();
								ProgramListObject usreResponse = gs.fromJson(response,
										ProgramListObject.class);
								if (usreResponse.getList() != null) {
									// Each reply replaces programs and installs a new adapter on
									// the ListView.
									programs = usreResponse.getList();
									programList.setAdapter(new ProgramAdapter(getActivity(), programs));
									
									// scroll so the current channel shows two rows below the top
									for (int i =0;i<programs.size();i++){
										// The loop does not stop at a match, so if an id appears
										// twice the last match decides the scroll. For example, a
										// match at index 5 selects row 3, and a match at index 1
										// selects row 1 itself.
										if ( programs.get(i).getId().equals(channelId) ) {
											if ( i >= 2 && programs.get(i-2)!= null )
												programList.setSelection(i-2);
											else 
												programList.setSelection(i);
										}
									}
								}
							}
						}

					});
		}
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// region 切换
	View.OnClickListener dismissListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	private View spaceView;

	

	/**
	 * Binds program rows. Each row's views are cached in a ViewHolder kept in the view's tag, so
	 * recycled rows skip findViewById.
	 */
	final class ProgramAdapter extends SimpleListAdapter<ProgramListItem> {
		public ProgramAdapter(Context context, List<ProgramListItem> items) {
			super(context, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The icon font is applied only when a row is first inflated. Recycled rows keep it
			// through the reused holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_channel_switch, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.channelswitch_name);
				holder.playIcon = (TextView) convertView.findViewById(R.id.playicon);
				IconFont.applyToView(holder.playIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ProgramListItem item = (ProgramListItem) getItem(position);
			
			// A new listener is made on every bind and captures this position's item, so a
			// recycled row always reports the program it currently shows.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item != null) {
						switchListener.onChannelSelected(item.getId() + "");
						dismiss();
					}

				}
			};
			
			// Both branches set the color and the icon visibility. A recycled row that once showed
			// the current channel must have its highlight cleared.
			if (item.getId().equals(channelId)) {
				holder.nameView.setTextColor(MonitorSwitchFragment.this.getResources()
						.getColor(AppConfig.themeColorRes));
				holder.playIcon.setTextColor(MonitorSwitchFragment.this.getResources()
						.getColor(AppConfig.themeColorRes));
				holder.playIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(MonitorSwitchFragment.this.getResources().getColor(
						R.color.color_c));
				holder.playIcon.setVisibility(View.INVISIBLE);
			}
			
			convertView.setOnClickListener(listener);
			holder.nameView.setText(item.getName());
			
			return convertView;
		}
		
		final class ViewHolder {
			TextView nameView;
			TextView playIcon;
		}
	}
	// endregion
}
