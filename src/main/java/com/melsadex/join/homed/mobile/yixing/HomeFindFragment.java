/*
 * Shows a fixed list of feature entries taken from the static MENU_ITEMS array: QR scanning,
 * remote control and screen casting. FindAdapter reads the array by position to build each row,
 * and a row tap dispatches on the item's action code. Remote control and screen casting first
 * require AppConfig.loginState above 0 and otherwise call BaseFragment.showAlert(). onResume asks
 * the adapter to rebuild the rows each time the fragment returns.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.OnlineDeviceHelper;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.push.ScreenCastController;
import com.melsadex.join.homed.mobile.yixing.remote.RemoteControlActivity;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

public class HomeFindFragment extends BaseFragment {

	SharedPreferences prefs;
	ListView listView;
	FindAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);

		View contentLayout = inflater.inflate(R.layout.fragment_home_find, container, false);

		listView = (ListView) contentLayout.findViewById(R.id.listview);

		adapter = new FindAdapter();
		listView.setAdapter(adapter);

		return contentLayout;
	}

	@Override
	public void onResume() {
		Log.i("HomeFindFragment", "onResume");
		// onCreateView runs before onResume, so adapter is already set here, and redrawing picks
		// up any change in the items' state.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	// start Adapter
	private final class FindAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MENU_ITEMS.length;
		}

		@Override
		public Object getItem(int pos) {
			return MENU_ITEMS[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			View contentLayout = null;
			// Every MenuItem has layoutType fixed at 3, so each row is built from list_item_find3
			// in the else branch.
			if (MENU_ITEMS[pos].layoutType == 1) {
				contentLayout = LayoutInflater.from(arg2.getContext()).inflate(R.layout.list_item_find1, arg2, false);
			} else {
				contentLayout = LayoutInflater.from(arg2.getContext()).inflate(R.layout.list_item_find3, arg2, false);

				TextView iconView = (TextView) contentLayout.findViewById(R.id.icon);
				iconView.setText(MENU_ITEMS[pos].icon);
				// Color.parseColor reads the "#rrggbb" strings in MENU_ITEMS, for example
				// "#6467f0".
				iconView.setTextColor(Color.parseColor(MENU_ITEMS[pos].color));
				IconFont.applyToView(iconView);

				IconFont.applyToView((TextView) contentLayout.findViewById(R.id.more));

				TextView dotView = (TextView) contentLayout.findViewById(R.id.dot);
				if (MENU_ITEMS[pos].dotVisible) {
					dotView.setVisibility(View.VISIBLE);
				} else {
					dotView.setVisibility(View.GONE);
				}

				TextView nameView = (TextView) contentLayout.findViewById(R.id.name);
				if (MENU_ITEMS[pos].action == 3) {
					// The screen-cast row uses HTML so the note in parentheses renders in smaller
					// text; the other rows show their plain title.
					nameView.setText(Html.fromHtml("拉屏<small>(只有4k盒子支持)</small>"));
				} else {
					nameView.setText(MENU_ITEMS[pos].title);
				}

				TextView descriptionView = (TextView) contentLayout.findViewById(R.id.desc);
				descriptionView.setText(MENU_ITEMS[pos].description);

				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// pos is final, so each listener captures the row it was created for;
						// action 1 opens the QR scanner without any login check.
						if (MENU_ITEMS[pos].action == 1) {
							Intent intent = new Intent(getActivity(), QRZbarActivity.class);
							startActivity(intent);
						} else if (MENU_ITEMS[pos].action == 2) {
							// A loginState of 0 or below counts as not logged in.
							if (AppConfig.loginState <= 0)
								showAlert();
						    else {
							Intent intent = new Intent(getActivity(), RemoteControlActivity.class);
							startActivity(intent);
						    }
						} else if (MENU_ITEMS[pos].action == 3) {
							if (AppConfig.loginState <= 0)
								showAlert();
						    else {
							// The shared controller gets its action code before any device query,
							// and any queued handler messages with what 0 or 1 are removed first;
							// the handler can be null, hence the check.
							ScreenCastController controller = ScreenCastController.getInstance(getActivity());
							controller.actionCode = 10101L;
							if (controller.handler != null) {
								controller.handler.removeMessages(0);
								controller.handler.removeMessages(1);
							}
							// With homeId 0 no device request is sent, so the tap has no visible
							// effect.
							if (AppConfig.homeId != 0) {
								OnlineDeviceHelper.requestOnlineDevices(controller.new DeviceCallback());
							}
						    }
						}
					}
				});
			}
			return contentLayout;
		}
	}

	/** Description of a single item in the menu. */
	private static final class MenuItem {
		final String icon;
		final String title;
		final String description;
		final int layoutType = 3;
		/**
		 * dotVisible starts false for every item, and a row's dot is shown only when it is true.
		 */
		boolean dotVisible = false;
		final String color;
		public int action;

		public MenuItem(String icon, String title, String description, String color, int action) {
			this.icon = icon;
			this.title = title;
			this.description = description;
			this.color = color;
			this.action = action;
		}
	}

	/**
	 * Array order is the row order; the action codes 1, 2 and 3 select scan, remote control and
	 * screen casting in getView's click listener.
	 */
	private static MenuItem MENU_ITEMS[] = new MenuItem[] { 
		new MenuItem("\u4e3d", "扫一扫", "",	"#6467f0", 1),
		new MenuItem("亂", "遥控器", "",	"#d44ad5", 2),
		new MenuItem("处", "拉屏(只有4k盒子支持)", "",	"#F28300", 3),
	};
}
