/*
 * Shows a full-screen translucent dialog that lists channels so the user can switch to another
 * one. newInstance stores the current channel id in the arguments and keeps the selection callback
 * in a field. onCreateView reads the id back, makes the blank area and the cancel button dismiss
 * the dialog, and requests the program list for the label held under AppConfig.typeOne. When the
 * response arrives, the parsed list becomes the adapter's data and the list scrolls near the
 * current channel. Tapping a row reports that channel to the callback and closes the dialog.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.SimpleListAdapter;

import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelSwitchFragment extends DialogFragment {

	public static String TAG = ChannelSwitchFragment.class.getSimpleName();

	private TextView cancelView;

	private View spaceView;
	/**
	 * Receives the chosen channel. It is set only through the private constructor used by
	 * newInstance, so a fragment made with the public constructor has none, and row taps then just
	 * dismiss.
	 */
	private OnChannelSelectListener channelSelectListener;
	ListView channelListView;
	/**
	 * Starts empty and is replaced wholesale by the list from the server response; the adapter is
	 * given that same list.
	 */
	List<ProgramListObject.ProgramListItem> channels = new ArrayList<ProgramListObject.ProgramListItem>();
	/**
	 * Id of the current channel, read from the "id" argument in onCreateView. It decides which row
	 * is highlighted and where the list first scrolls.
	 */
	String channelId;

	OnClickListener dismissListener = new OnClickListener() {
		@Override
		public void onClick(View v){
			dismiss();
		}
	};

	public ChannelSwitchFragment() {
	}

	private ChannelSwitchFragment(OnChannelSelectListener l) {
		channelSelectListener = l;
	}

	/**
	 * The id goes into the arguments bundle under "id", while the listener goes to the constructor
	 * and is held only in the field.
	 */
	public static ChannelSwitchFragment newInstance(String id, OnChannelSelectListener channelListener) {
		System.out.println("MonitorSwitchFragment,create");
		ChannelSwitchFragment f = new ChannelSwitchFragment(channelListener);
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	@Override
	public void dismiss(){
		super.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate so the dialog built later uses a title-less,
		// translucent, full-screen theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("MonitorSwitchFragment,onCreateView");
		channelId=getArguments().getString("id", null);
		View rootView = inflater.inflate(R.layout.frag_channel_switch, container, false);
		System.out.println("MonitorSwitchFragment,initUI");
		spaceView = rootView.findViewById(R.id.channelswitch_space);
		spaceView.setOnClickListener(dismissListener);

		cancelView = (TextView) rootView.findViewById(R.id.cancel);
		IconFont.applyToView(cancelView);
		cancelView.setOnClickListener(dismissListener);

		channelListView =(ListView) rootView.findViewById(R.id.channelswitch_listview);
				// Without a label item for AppConfig.typeOne, no request is sent and the list view
				// never gets an adapter.
				if(MobileApplication.getLabelItem(AppConfig.typeOne)==null){ 
					Log.i(TAG, "channel is null");
				}else{
					String url = AppConfig.slaveUrl + "homed/program/get_list";
					RequestParams params = new RequestParams();

					params.put("accesstoken", AppConfig.accessToken);
					params.put("sdsize", "246x138");
					params.put("hdsize", "246x138");
					params.put("vodsize", "246x138");
					params.put("chnlsize", AppConfig.thumbSizeSmall + "|246x138");
					params.put("appsize", "246x138");
					params.put("livesize", "246x138");
					params.put("musicsize", "246x138");
					// Asks for page 1 with up to 500 entries, so channels beyond the first 500 are
					// not fetched.
					params.put("pageidx", "1");
					params.put("pagenum", "500");
					params.put("label", "" + MobileApplication.getLabelItem(AppConfig.typeOne).getId());
					Log.d("devuser", "getProgramListData url:" +url + "?" +params);
					JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							// A null response, or a parsed object with no list, leaves the list
							// view without an adapter.
							if (response != null) {
								ProgramListObject listdata = new GsonBuilder().create().fromJson(response, ProgramListObject.class);
								if (listdata.getList()!=null) {
									channels=listdata.getList();
									channelListView.setAdapter(new ChannelListAdapter(ChannelSwitchFragment.this.getActivity(), channels));
									// keep two rows above the current channel visible when possible
									for(int i=0;i<channels.size();i++){
										// The loop does not stop at a match, so if the id appears
										// more than once the last match sets the position. For
										// example, a match at index 5 selects row 3, while a match
										// at index 1 selects row 1 itself.
										if(channels.get(i).getId().equals(channelId)){
											if (i >= 2 && channels.get(i-2)!=null) {

												channelListView.setSelection(i-2);

											}
											else{
												channelListView.setSelection(i);
											}

										}
									}
								} 
							} 
						}
					});
				} 
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds each channel to a row, reusing inflated rows through a ViewHolder stored in the view's
	 * tag.
	 */
	final class ChannelListAdapter extends SimpleListAdapter<ProgramListItem> {
		public ChannelListAdapter(Context context, List<ProgramListItem> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel_switch, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.channelswitch_name);
				viewHolder.playIconView = (TextView) convertView.findViewById(R.id.playicon);
				IconFont.applyToView(viewHolder.playIconView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener below acts on the channel this row showed when it was
			// bound.
			final ProgramListItem item = (ProgramListItem) getItem(position);
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null) {
						if (channelSelectListener != null) {
							// Passes name and id with null as the third argument; the dialog is
							// dismissed whether or not a listener is set.
							channelSelectListener.onChannelSelected(item.getName(),item.getId(), null);
						}
						dismiss();
					}
				}
			};
			// Each branch resets what the other changes, apart from the icon colour, which only
			// matters while the icon is visible. This stops a recycled row from keeping an earlier
			// highlight.
			if (item.getId().equals(channelId)) {

				viewHolder.nameView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				viewHolder.playIconView.setTextColor(getResources().getColor(AppConfig.themeColorRes));
				viewHolder.playIconView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_c));
				viewHolder.playIconView.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(clickListener);

			viewHolder.nameView.setText(item.getName());

			return convertView;
		}

		final class ViewHolder {
			TextView nameView;
			TextView playIconView;

		}
	}

}
