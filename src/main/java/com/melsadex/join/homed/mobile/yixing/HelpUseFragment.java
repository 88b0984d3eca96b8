/*
 * Shows a help screen listing two fixed questions, each opening ChangeInfoActivity with a
 * different "type" extra. The back label hands control to the activity's back handling.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.font.Icon;

public class HelpUseFragment extends BaseFragment {
	public static String TAG = HelpUseFragment.class.getSimpleName();

	private TextView back,title;
	private ListView mListView;
	/**
	 * The click listener matches rows by position, so reordering or adding entries needs a
	 * matching branch there.
	 */
	private String[] items = {"推屏怎么用？", "全屏播放手势"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_helpuse, container, false);
		initView(root);
		return root;
	}
	
	private void initView(View v) {
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("使用帮助");
		
		mListView = (ListView) v.findViewById(R.id.helpuse_listview);
		mListView.setAdapter(new MyAdapter());
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 passes type 14 and a Bundle under "data" holding a "name" title. Row 1
				// passes type 20 alone, and other positions do nothing.
				if(position == 0) {
					Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
					intent.putExtra("type", 14);
					Bundle b = new Bundle();
					b.putString("name", "多屏帮助");
					intent.putExtra("data", b);
					startActivity(intent);
				}else if(position == 1) {
					Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
					intent.putExtra("type", 20);
					startActivity(intent);
				}
			}
		});
	}
	
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView.
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_helpuse, parent, false);
			TextView text = (TextView) view.findViewById(R.id.setitem_title);
			TextView more = (TextView) view.findViewById(R.id.setitem_more);
			text.setText(items[position]);
			// The icon_right string only renders as an icon once the Icon typeface is applied on
			// the next line.
			more.setText(R.string.icon_right);
			Icon.applyTypeface(more);
			return view;
		}
		
	}

}
