/*
 * Shows the rule menu for one member, titled with the username extra and made of two fixed rows.
 * The first row opens PeriodListActivity and passes on the userid and username extras; the second
 * opens AddChannelActivity with userid only. It reuses the member list layout for its title bar
 * and list.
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

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseActivity;
import com.melsadex.join.homed.mobile.yixing.R;

public class MemberRuleActivity extends BaseActivity {
	
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		
		TextView back = (TextView) findViewById(R.id.title_back);
		IconFont.applyToView(back);

		TextView viewBase = (TextView) findViewById(R.id.title_text);
		viewBase.setText(getIntent().getStringExtra("username"));
		listView = (ListView) findViewById(R.id.listview);
		
		// Row order matters: the click handler picks the target screen by position, 0 for the
		// period rules and 1 for channel management.
		listView.setAdapter(new RuleAdapter(MemberRuleActivity.this, new String[]{"时段","频道管理",}));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	
	}
	
	
	/**
	 * Uses the same row layout as the member list, with the icon font on the more view and the
	 * label as the title.
	 */
	final class RuleAdapter extends ArrayAdapter<String> {

		public RuleAdapter(Context context, String[] list) {
			super(context, 0, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MemberRuleActivity.this).inflate(R.layout.list_set_item1, parent, false);
			}
			View value = (TextView) convertView.findViewById(R.id.setitem_more);
			IconFont.applyToView((TextView) value);
			value = (TextView) convertView.findViewById(R.id.setitem_title);
			((TextView) value).setText(getItem(position));
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The extras are copied from this screen's own intent, so the next screen gets
					// the same user this screen was opened with.
					if (position == 0) {
						Intent periodListActivity = new Intent(MemberRuleActivity.this, PeriodListActivity.class);
						periodListActivity.putExtra("userid", getIntent().getStringExtra("userid"));
						periodListActivity.putExtra("username", getIntent().getStringExtra("username"));
						startActivity(periodListActivity);
					}else if (position == 1) {
						Intent AddChannelActivity = new Intent(MemberRuleActivity.this, AddChannelActivity.class);
						AddChannelActivity.putExtra("userid", getIntent().getStringExtra("userid"));
						startActivity(AddChannelActivity);
					}

				}
			});

			return convertView;
		}
	}
}
