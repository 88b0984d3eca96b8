/*
 * Lists the user accounts registered on one device and lets the viewer pick one to log in as. The
 * device number arrives through the fragment arguments set by newInstance. onCreateView requests
 * the first page of up to 20 users from the account service without caching. Gson parses the
 * response into the users list, and UserAdapter draws one row per user. Tapping a row hands that
 * user's name to LoginActivity and finishes the host activity.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.yixing.account.LoginActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseFragment {
	
	private String deviceNo;
	private ImageButton backButton;
	ListView listView;
	UserAdapter adapter;
	/**
	 * Backing list shared with the click listener; it is replaced together with adapter.items so
	 * both index the same users.
	 */
	List<UserListObject.UserListItem> users = new ArrayList<UserListObject.UserListItem>();
	
	/**
	 * The fragment must be created here, because onCreateView reads the "deviceno" argument
	 * without checking that arguments exist.
	 */
	public static UserListFragment newInstance(String deviceno) {
		UserListFragment fragment = new UserListFragment();
		Bundle args = new Bundle();
		args.putString("deviceno", deviceno);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		// May be null if the argument was never set; it is concatenated into the request URL
		// as-is.
		deviceNo = args.getString("deviceno");
		
		View view = inflater.inflate(R.layout.frag_code_user_list, container, false);
		backButton = (ImageButton) view.findViewById(R.id.codeuser_back);
		listView = (ListView) view.findViewById(R.id.codeuser_list);
		
		backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Opens the login screen prefilled with this user's name and closes the
					// current activity, so back does not return to the list.
					UserListObject.UserListItem user = users.get(position);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("username", user.getUser_name());
					startActivity(intent);
					getActivity().finish();
				}});
		
		//设备下的用户列表
        String url = AppConfig.accessUrl+"account/user/get_list?deviceno="+deviceNo+"&devicetype=1&pageidx=1&pagenum=20";
        
        // The request asks for page 1 with 20 items at devicetype 1, so at most the first 20 users
        // are shown. A null response leaves the list untouched.
        JSONApiHelper.callJSONAPI(MobileApplication.instance , JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){
        @Override
   		public void onResponse(String response) {
           if(response != null){
           System.out.println("UserListFragment,getdata: "+response);
       	
        	Gson gson=new Gson();
        	UserListObject data=gson.fromJson(response, UserListObject.class);
        	// A non-empty user_list replaces the current list. An empty or absent one clears the
        	// list so the view shows no rows.
        	if(data.getUser_list()!=null&&data.getUser_list().size()>0){
        		users = data.getUser_list();
        	}else{
        	    users.clear();
        	}
       
           // The adapter is created on the first response. Later responses swap its items and
           // notify, keeping scroll state and the ListView binding.
           if(adapter==null){
           adapter=new UserAdapter(users);
           listView.setAdapter(adapter);
     	   }else{
     	    adapter.items=users;
    		adapter.notifyDataSetChanged();    	  
     	    }
           }
           }
           });
		
		return view;
	}
	
	 /**
	  * Row adapter over a user list; item ids are simply positions.
	  */
	 final class UserAdapter extends BaseAdapter {
		 List<UserListObject.UserListItem> items;
		  
		 public UserAdapter(List<UserListObject.UserListItem> items){
			 this.items = items;
		 }

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Inflates and caches the three child views once per row view. Recycled rows reuse
			// them through the tag instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_code_user_item, parent,
						false);
				holder.iconView = (ImageView) convertView.findViewById(R.id.codeuser_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.codeuser_username);
				holder.idView = (TextView) convertView.findViewById(R.id.codeuser_userid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			UserListObject.UserListItem user = items.get(position);
			// Loads the 140-size avatar URL into the row's image view through ImageLoader2; name
			// and id are plain text.
			ImageLoader2.getInstance(getActivity()).displayImage(user.getIcon_url().getIcon_140(), holder.iconView);
			holder.nameView.setText(user.getUser_name());
			holder.idView.setText(user.getUser_id());
			return convertView;
		}
		
	}
	 
	 final class ViewHolder{
			ImageView iconView;
			TextView nameView;
			TextView idView;
	  }
}
