/*
 * Shows a two-row help menu under a title bar and opens a help screen for the tapped row.
 * onCreateView inflates the layout and fills the list through the inner HelpUseAdapter, which
 * reads the shared titles array. It also wires the back arrow to the activity's back handling.
 * Both rows start ChangeInfoActivity, which picks its content from the integer passed as the
 * "type" extra.
 */
package com.melsadex.join.homed.mobile.yixing.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;

public class HelpUseFragment extends BaseFragment
{

	public static String TAG=HelpUseFragment.class.getSimpleName();
	private TextView titleBack,titleText;
	private ListView listView;
	/**
	 * Row order matters: the click listener maps positions 0 and 1 to different screens, so
	 * reordering these titles changes which screen each one opens.
	 */
	private String[] titles = {"推屏怎么用？", "全屏播放手势"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_helpuse, container, false);
		titleBack = (TextView) rootView.findViewById(R.id.title_back);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		IconFont.applyToView(titleBack);
		titleText.setText("使用帮助");
		listView = (ListView) rootView.findViewById(R.id.helpuse_listview);
		listView.setAdapter(new HelpUseAdapter());
		titleBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int location, long arg3) {
				// Position 0 passes type 14 plus a "data" bundle carrying a display name, while
				// position 1 passes only type 20. Any other position does nothing.
				if (location == 0)
				{
					Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
					intent.putExtra("type", 14);
					Bundle b=new Bundle();
					b.putString("name", "多屏帮助");
					intent.putExtra("data", b);
					startActivity(intent);
				}
				else
					if (location == 1)
					{
						Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
						intent.putExtra("type", 20);
						startActivity(intent);
					}
			}
		});
		return rootView;
	}

	public final class HelpUseAdapter extends BaseAdapter
	{
		public HelpUseAdapter()
		{
			super();
		}

		@Override
		public final int getCount()
		{
			return titles.length;
		}

		@Override
		public final Object getItem(int position)
		{
			return titles[position];
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call instead of reusing convertView. Each row shows
			// its title and the right-arrow glyph drawn with the icon font.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_helpuse, parent, false);
			TextView title = (TextView) convertView.findViewById(R.id.setitem_title);
			TextView more = (TextView) convertView.findViewById(R.id.setitem_more);
			title.setText(titles[position]);
			more.setText(R.string.icon_right);
			IconFont.applyToView(more);
			return convertView;
		}
	}
}
