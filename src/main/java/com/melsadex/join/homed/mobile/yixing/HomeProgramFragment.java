/*
 * Shows the home screen's program area: a grid of program types, a "ranking" header and a ranked
 * list of programs fetched from the server. onResume reuses the type tree held in
 * MobileApplication, or requests it through getTypeData; either path ends in initTypeList, which
 * trims the types and calls showData. showData builds the merged adapter on its first call and
 * then always requests the ranking through getData, whose response refills the program list. The
 * top-bar icon switches between opening the QR scanner and the remote control, depending on login
 * state and how many devices are online.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.TopListObject;
import com.melsadex.join.homed.entity.TopListObject.TopListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.utils.IconUtils;
import com.melsadex.join.homed.mobile.yixing.utils.OnLineDeviceHelper;
import com.melsadex.join.homed.mobile.yixing.utils.TypeUtils;
import com.melsadex.join.homed.mobile.yixing.widget.HFreeListView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeProgramFragment extends BaseFragment{
	private static final String TAG="HomeProgramFragment";
	
	HFreeListView mListView;
	TextView reflashView;
	EditText searchEdit;
	/**
	 * Type entries shown in the grid; rebuilt on every initTypeList call and passed to tAdapter.
	 */
	List<TypeChildren> childList = new ArrayList<TypeListObject.TypeChildren>();
	/**
	 * Built once in showData; its null state marks whether the adapters and list view are set up
	 * yet.
	 */
	MergeAdapter mAdapter = null;
	TypeListAdapter tAdapter = null;
	ProgramAdapter pAdapter = null;
	private TextView icon_code;
	/**
	 * Inflates the layout and wires views before any onResume call reads icon_code or reflashView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_program, container, false);
		initUI(root);
		return root;
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override 
	public void onResume(){
		Log.i(TAG,"onResume");
		// A type tree already stored in the application is reused without a network call; only a
		// missing tree triggers a request.
		if(MobileApplication.sApp.root == null){
			getTypeData();
		}else{
			initTypeList();
		}
		
		// Logged-out users and home_id 4 always get the scan icon, skipping the device check.
		if(MobileConfig.islogin<=0 || MobileConfig.home_id==4){
			icon_code.setText(R.string.icon_code);	
		}else{
			OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
				@Override
				public void onResult(List<RespDevList.Device> devices) {
					// The remote icon needs at least two devices online; a null list, or a list of
					// zero or one device, keeps the scan icon.
					if(devices!=null && devices.size() >= 2)
						icon_code.setText(R.string.icon_remote);
					else
						icon_code.setText(R.string.icon_code);
				}
			});
		}
		
		super.onResume();
	}
	/**
	 * Finds the views and attaches the refresh, search and top-bar icon handlers.
	 */
	private void initUI(View v){
		mListView = (HFreeListView)v.findViewById(R.id.listView);
		reflashView = (TextView)v.findViewById(R.id.reflash);
		TextView search_icon = (TextView)v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);

		reflashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTypeData();
			}
		});
		
		searchEdit = (EditText)v.findViewById(R.id.toolbar_editText);
		// Returning true consumes every touch, so neither the icon nor the edit box gets focus or
		// a keyboard; only ACTION_UP opens SearchActivity.
		search_icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
	                Intent intent = new Intent(getActivity(),SearchActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
		
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
	                Intent intent = new Intent(getActivity(),SearchActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
		icon_code = (TextView)v.findViewById(R.id.text_code);
		Icon.applyTypeface((TextView)v.findViewById(R.id.text_code));
		Icon.applyTypeface((TextView)v.findViewById(R.id.text_home));
		icon_code.setOnClickListener(buttonListenner);
	}
	/**
	 * Picks the target activity from the icon text that onResume last set, so the text doubles as
	 * the mode flag.
	 */
	View.OnClickListener buttonListenner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(icon_code.getText().equals(getResources().getString(R.string.icon_remote))){
				Intent contIntent = new Intent(getActivity(),RemoteControlActivity.class); 
				startActivity(contIntent);
			}else{
				Intent intent = new Intent(getActivity(),QRZbarActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Copies the stored root's children, keeps at most the first seven and appends an "all types"
	 * entry with id 0, so the grid holds at most eight cells.
	 */
	private void initTypeList(){
		if(reflashView.getVisibility() == View.VISIBLE){
			reflashView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		childList.clear();
			for(TypeListObject.TypeChildren item : MobileApplication.sApp.root.getChildren()){
				childList.add(item);
			}
			TypeChildren all = new TypeChildren();
			all.setId(0);
			all.setName("全部分类");
			// For example, 10 children are cut to 7 and become 8 with the added entry; 3 children
			// become 4.
			if(childList.size()>7)
				childList = childList.subList(0, 7);
			childList.add(all);
			showData();
		
	}
	/**
	 * Requests the ranking list for the VOD type's id, falling back to the default label when that
	 * type is missing.
	 */
	private void getData(){
		// default label used when no VOD type is available
		int label = 102;
		TypeListObject.TypeChildren temp = MobileApplication.getTypeChildrenByLabelPosition(MobileConfig.LABEL_VOD);
		if(temp != null)
			label = temp.getId();
		String url = MobileConfig.SERVER_SLAVE + "top/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", MobileConfig.access_token);
		params.put("charttype", "2");
		params.put("num", "30");
		params.put("label", label+"");
		params.put("postersize", "246x138");
		// The response only reaches pAdapter, which exists because getData is called just from
		// showData after the adapters are built.
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				System.err.println("-----------排行版 top/get_list:" + content);
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					TopListObject response = gson.fromJson(content.toString(), TopListObject.class);
					// A null, missing or empty list leaves the previous ranking rows on screen.
					if (response != null && response.getList() != null && response.getList().size() > 0) {
						pAdapter.setItem(response.getList());
					} else {
						System.out.println("获取数据失败");
					}
				}
			}
		});
	}
	
	/**
	 * First call stacks the type grid, the ranking header and an empty program list in one
	 * MergeAdapter; later calls only hand the new type list to tAdapter.
	 */
	private void showData(){
		if(mAdapter == null){
			mAdapter = new MergeAdapter();
			mAdapter.addAdapter(tAdapter = new TypeListAdapter(getActivity(), childList));
	      	addHeader("排行榜" ,mAdapter);//设置标题
	      	mAdapter.addAdapter(pAdapter = new ProgramAdapter(getActivity(), new ArrayList<TopListItem>()));
	      	pAdapter.setCornerShow(true);
	      	mListView.setAdapter(mAdapter);
		}else{
			tAdapter.setLists(childList);
		}
		
		// Runs on every call, so each onResume refreshes the ranking.
		getData();
    }
	/**
	 * Inflates a header row with the given title that opens RankListActivity, and adds it to the
	 * adapter at its current position in the merge order.
	 */
	private View addHeader(String name, MergeAdapter adapter) {
		View hView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, mListView, false);
        ((TextView)hView.findViewById(R.id.name)).setText(name);
        hView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent rank = new Intent(getActivity(),RankListActivity.class);
				startActivity(rank);
			}
		});
        adapter.addView(hView);
        return hView;
    }
	/**
	 * Fetches the type tree with label 0, stores its first top-level entry as the application's
	 * root and rebuilds the grid from it.
	 */
	private void getTypeData(){
		String url = MobileConfig.SERVER_SLAVE + "homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", MobileConfig.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					TypeListObject typeTree;
					try {
						// A malformed body is treated like an empty one, so the screen is left
						// unchanged rather than crashing.
						typeTree = gson.fromJson(content, TypeListObject.class);
					} catch (JsonParseException e) {
						typeTree = null;
					}
					if (typeTree != null && typeTree.getType_list() != null && typeTree.getType_list().size() > 0) {
						// Only the first entry of type_list is used as the root; any others are
						// ignored.
						TypeChildren root = (TypeChildren) typeTree.getType_list().get(0);
						MobileApplication.setTypeData(root);
						initTypeList();
					}
				} else {
					// request failed: show the refresh view instead of the list
					reflashView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * List adapter for ranked programs; rows use a view holder and can show a rank badge on the
	 * top three.
	 */
	class ProgramAdapter extends ArrayAdapter<TopListItem> {
    	private boolean showCorner = false;
    	public ProgramAdapter(Context context, List<TopListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces all items, so each ranking response fully overwrites the last.
		 */
		public void setItem(List<TopListItem> list) {
			clear();
			addAll(list);
			notifyDataSetChanged();
		}
		public void setCornerShow(Boolean b){
    		showCorner = b;
    		notifyDataSetChanged();
    	}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program, parent, false);
				myView = new MyView();
				myView.poster = (ImageView) convertView.findViewById(R.id.poster);
				myView.corner_icon =(TextView) convertView.findViewById(R.id.corner_icon);
				myView.corner_digital = (TextView) convertView.findViewById(R.id.corner_digital);
				Icon.applyTypeface(myView.corner_icon);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.score.setVisibility(View.GONE);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView)convertView.findViewById(R.id.play_times);
				myView.play_icon = (TextView)convertView.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				myView.source = (TextView)convertView.findViewById(R.id.program_source);
				Icon.applyTypeface(myView.source);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			
			// With the badge enabled, positions 0, 1 and 2 show the digits 1, 2 and 3 in three
			// colors; every later row hides both badge views, which also clears a badge left on a
			// recycled row.
			if(showCorner){
				myView.corner_digital.setVisibility(View.VISIBLE);
				myView.corner_icon.setVisibility(View.VISIBLE);
				switch(position){
				case 0:
					myView.corner_digital.setText("1");
					myView.corner_icon.setTextColor(getContext().getResources().getColor(R.color.home_corner_text_color1));
					break;
				case 1:
					myView.corner_digital.setText("2");
					myView.corner_icon.setTextColor(getContext().getResources().getColor(R.color.home_corner_text_color2));
					break;
				case 2:
					myView.corner_digital.setText("3");
					myView.corner_icon.setTextColor(getContext().getResources().getColor(R.color.home_corner_text_color3));
					break;
				default:
					myView.corner_digital.setVisibility(View.INVISIBLE);
					myView.corner_icon.setVisibility(View.INVISIBLE);
					break;
				}
				
			}
			final TopListItem data = getItem(position);
			myView.name.setText(data.getName());
			myView.source.setText(IconUtils.getInstance().getIcon(data.getSource()));
			// An empty description clears the text a recycled row already had.
			if(!TextUtils.isEmpty(data.getDesc()))
				myView.desc.setText(data.getDesc());
			else
				myView.desc.setText("");
			// The play count is shown with the 次 suffix, for example 1200 becomes "1200次".
			myView.play_times.setText(data.getShowTimes()+"次");
			if(data.getPoster_list()!= null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())){
				// The poster URL has one host name replaced before it is handed to the shared
				// image fetcher.
				String url = data.getPoster_list().getPostUrl().replace("slave.media.example", "203.0.113.84");
				Log.d(TAG, "-----------poster---url:"+url);
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(
						url, myView.poster);
			}
			// A new listener is set on each bind, so a recycled row always opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),VideoView_Movie.class);
					intent.putExtra("series_id", data.getSeries_id());
					intent.putExtra("type", 98);
					// The vodid extra is added only when the item's id differs from its series id,
					// so a series-level entry passes just the series.
					if(!data.getSeries_id().equals(data.getId()))
						intent.putExtra("vodid", data.getId());
					intent.putExtra("action_param", 0);
					getContext().startActivity(intent);
				}
			});
			return convertView;
		}
		
		/**
		 * Holder cached in the row's tag so getView skips the findViewById lookups when a row is
		 * recycled.
		 */
		class MyView {
			ImageView poster;
			TextView name,desc,score,play_times,source,corner_digital,corner_icon,play_icon;
		}
		
	}
    /**
     * Grid adapter that places the type entries into rows of BucketListAdapter buckets.
     */
    class TypeListAdapter extends BucketListAdapter<TypeChildren>{

		public TypeListAdapter(Activity ctx,
				List<TypeChildren> items) {
			super(ctx);
			// Four cells per row, so the eight-entry maximum from initTypeList fills exactly two
			// rows.
			setBucketSize(4);
			setItems(items);
		}
		public void setLists(List<TypeChildren> items){
			this.setItems(items);
			notifyDataSetChanged();
		}
		@Override
		protected View getBucketElement(View convertView,int position, final TypeChildren currentElement,ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_typelist, parent, false);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			TextView icon = (TextView)convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			
			textView.setText(currentElement.getName());
			// The added entry with id 0 always uses the type info for key "0"; other entries are
			// looked up by their label position.
			if(currentElement.getId() == 0){
				TypeUtils.TypeItemInfo info = TypeUtils.getInstance().geTypeItemInfo("0");
				icon.setText(info.getIcon());
				icon.setTextColor(Color.parseColor(info.getColor()));
			}else{
				TypeUtils.TypeItemInfo info = TypeUtils.getInstance().geTypeItemInfo(currentElement.getLabelPosition()+"");
				icon.setText(info.getIcon());
				icon.setTextColor(Color.parseColor(info.getColor()));

				// A style JSON with a non-empty iconFont overrides the default icon and color; a
				// missing key or bad JSON is logged and keeps the defaults, but an unparsable
				// iconFontColor leaves the new icon text with the default color.
				if(!TextUtils.isEmpty(currentElement.getStyle())){
					try {
						JSONObject json = new JSONObject(currentElement.getStyle());
						if(!TextUtils.isEmpty(json.getString("iconFont"))){
							icon.setText(json.getString("iconFont"));
							icon.setTextColor(Color.parseColor(json.getString("iconFontColor")));
						}
					} catch (JSONException e) {
						Log.i(TAG,"JSONException,e:"+e.toString());
					} catch (IllegalArgumentException e) {
						Log.i(TAG,"IllegalArgumentException,e:"+e.toString());
					}
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Id 0 opens the type sort screen; a channel or live name, or the channel
					// label position, opens the channel list; anything else opens the program list
					// filtered by this type's id.
					if(currentElement.getId() == 0){
						Intent intent = new Intent(getActivity(),TypeSortActivity.class);
		                startActivity(intent);
					}else if(currentElement.getName().equals("频道") || currentElement.getName().equals("直播")
							|| currentElement.getLabelPosition() == MobileConfig.LABEL_CHANNEL){
						Intent intent = new Intent(getActivity(),ChannelTypeActivity.class);
		                intent.putExtra("type", 0);
		                startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),ProgramActivity.class);
		                intent.putExtra("type", 0);
		                intent.putExtra("label", currentElement.getId());
		                startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
	
    }
}
