/*
 * Shows the help screen titled 常见问题 with a list holding one fixed question and its answer. The
 * back arrow passes control to the hosting activity's back handling.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.font.Icon;

public class NormalQuestionFragment extends BaseFragment{

	public static String TAG = NormalQuestionFragment.class.getSimpleName();
	private TextView back;
	private TextView title;
	private ListView mListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helpuse, container,false);
		initView(view);
		return view;
	}
	
	/**
	 * Needs the view inflated in onCreateView, since every lookup here searches that layout.
	 */
	public void initView(View v){
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("常见问题");
		
		mListView = (ListView) v.findViewById(R.id.helpuse_listview);
		mListView.setAdapter(new MyAdapter());
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to the activity, which handles back as it would for the system back
				// key.
				getActivity().onBackPressed();
			}
		});
	}
	
	/**
	 * Serves exactly one row whose text is fixed; items and ids are simply the positions.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflates a new row on every call and fills it with the fixed title and answer text
			// below.
			View view = inflater.inflate(R.layout.list_item_normalques, parent, false);
			TextView title = (TextView) view.findViewById(R.id.item_title);
			TextView desc = (TextView) view.findViewById(R.id.item_desc);
			title.setText("如何注册/登录");
			desc.setText("由超级管理员统一新建用户，普通用户在新建完成后可直接登录。也可由绑定QQ直接登录.");
			return view;
		}
		
	}

}
