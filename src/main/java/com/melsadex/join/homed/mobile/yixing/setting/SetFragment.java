/*
 * Builds the settings screen: a list of SetItem rows that SetAdapter draws as spacers, tappable
 * entries or on/off switches, all backed by one SharedPreferences file. init must run before the
 * view is built, because it sets the context, prefs, the shared editor and the items array the
 * adapter reads. Switch rows save through saveSwitch and picker rows through showWheelDialog; both
 * then redraw the list, so each row re-reads its value from prefs. onResume refreshes the cache
 * size and the update dot on the version row, and the clear-cache dialog reports back through
 * clearCacheCallback.
 */
package com.melsadex.join.homed.mobile.yixing.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.FileSizeUtil;
import com.melsadex.join.homed.database.UpdateRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.homed.widget.WheelView;

import java.util.Arrays;

public class SetFragment extends BaseFragment
{

	public static String TAG = SetFragment.class.getSimpleName();
	private TextView titleBack, titleText;
	public ListView listView;
	SetAdapter adapter;
	/**
	 * Text of the clear-cache row. It stays empty until onResume measures the cache directory, and
	 * it is set to "0KB" after a clear without measuring again.
	 */
	String cacheSize = "";
	Context context;
	SharedPreferences prefs;
	/**
	 * One editor is shared by saveSwitch and the wheel dialog, and each of them commits its own
	 * changes.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The list order is fixed: items[8] is the version row (id 108), which onResume addresses by
	 * index, so inserting rows before it shifts that target.
	 */
	private SetItem[] items;

	/**
	 * Private because context is stored here and read later (prefs, cache dir, package info); use
	 * newInstance. When the system recreates this fragment through the public no-arg
	 * constructor, the context is taken from the activity in onCreateView.
	 */
	public SetFragment()
	{
	}

	/**
	 * Runs init at once, so a fragment made by newInstance already has its context set and
	 * onCreateView skips its own init.
	 */
	private SetFragment(Context ctx)
	{
		init(ctx);
	}

	private void init(Context ctx)
	{
		context = ctx;
		prefs = context.getSharedPreferences(AppConfig.setKeyword, context.MODE_PRIVATE);
		editor = prefs.edit();
		// listitem 的类型，0：一片空白 用于占位，1：一般的list
		// 2:有switch button的list
		items = new SetItem[] {
		new SetItem("自动跳过片头片尾", "", "", 2, 102), new SetItem("非wifi模式播放提醒", "每次提醒", "丨", 1, 103),
			new SetItem("", "", "", 0, 0), new SetItem("推送消息通知", "", "", 2, 104), new SetItem("", "", "", 0, 0),
			new SetItem("允许在非wifi模式下缓存", "", "", 2, 105),
			new SetItem("", "", "", 0, 0), new SetItem("清空系统缓存", "100M", "", 1, 107),
			new SetItem("当前版本", "2.0", "丨", 1, 108), new SetItem("服务协议及隐私条款", "", "丨", 1, 109),
			new SetItem("使用帮助", "", "丨", 1, 111), new SetItem("关于" + context.getResources().getString(R.string.app_name), "", "丨", 1, 112),
			new SetItem("", "", "", 0, 0) };

	}

	/**
	 * One settings row. type picks the layout in getView, and id picks the pref key and the click
	 * action. checked is the only mutable field; when it is true, the row's dot view is shown.
	 */
	public final static class SetItem
	{
		public final String title;
		public final String info;
		public final String more;
		public final int type;
		public final int id;
		boolean checked = false;

		public SetItem(String title, String info, String more, int type, int id)
		{
			this.title = title;
			this.info = info;
			this.more = more;
			this.type = type;
			this.id = id;
		}
	}

	public static SetFragment newInstance(Context ctx)
	{
		SetFragment fragment = new SetFragment(ctx);
		return fragment;
	}

	/**
	 * Maps a switch row id to its boolean pref key: 102 to jumpstart, 104 to pushmessage, 105 to
	 * nonwifidown. Any other id writes nothing, but the commit still runs.
	 */
	public final void saveSwitch(int switchType, Boolean checked)
	{
		switch (switchType)
		{
		case 102:
			editor.putBoolean("jumpstart", checked);
			break;
		case 104:
			editor.putBoolean("pushmessage", checked);
			break;

		case 105:
			editor.putBoolean("nonwifidown", checked);
			break;
		}
		editor.commit();
	}

	/**
	 * Picker labels. The selected index is what gets stored under nonwifiremind and remindtimes,
	 * and getView reads it back into this array, so stored values must stay 0 or 1. Both keys
	 * default to 1, which is "每次提醒".
	 */
	static final String[] REMIND_OPTIONS =
	{ "提醒一次", "每次提醒" };

	final void showWheelDialog(final String key, final String[] options, int initSelected)
	{
		// show() comes first because AlertDialog installs its own layout when it is first shown;
		// replacing the window content afterwards keeps the custom picker layout, placed at the
		// bottom at full width.
		final AlertDialog mDialog = new AlertDialog.Builder(getActivity()).create();
		mDialog.show();
		final Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		final TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(options));

		// initSelected is the index currently stored in prefs, so the wheel opens on the saved
		// choice.
		wheelView.setSeletion(initSelected);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.cancel();

				// For serverVersion the index is not stored directly: index 0 saves 35 and any
				// other index saves 33.
				if (key.equals("serverVersion"))
				{
					editor.putInt("serverVersion", wheelView.getSeletedIndex() == 0 ? 35 : 33);
					editor.commit();
					adapter.notifyDataSetChanged();
					getActivity();
					return;
				}

				// Other keys store the selected index itself. Choosing index 1 for nonwifiremind
				// also writes isRemind=false. The list is then redrawn so getView shows the new
				// label.
				editor.putInt(key, wheelView.getSeletedIndex());
				if (key.equals("nonwifiremind") && wheelView.getSeletedIndex() == 1)
				{
					editor.putBoolean("isRemind", false).commit();
				}
				editor.commit();
				adapter.notifyDataSetChanged();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.cancel();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (context == null)
			init(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_set, container, false);
		titleBack = (TextView) rootView.findViewById(R.id.title_back);
		IconFont.applyToView(titleBack);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		titleText.setText("设置");
		listView = (ListView) rootView.findViewById(R.id.set_list);
		titleBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		// The adapter is created here, so onResume and the callbacks that call
		// adapter.notifyDataSetChanged depend on onCreateView having run first.
		adapter = new SetAdapter();
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume()
	{
		try
		{
			// Measures the app cache directory as formatted text. If that throws, the previous
			// cacheSize is kept.
			cacheSize = FileSizeUtil.getFormattedSize(context.getCacheDir());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();

		// The version row's dot follows the stored update record: it is shown only when a record
		// exists and its showDot equals 1.
		UpdateRow ur = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateVersion, "null");
		if (ur != null && ur.showDot == 1)
			items[8].checked = true;
		else
			items[8].checked = false;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	DialogCallback clearCacheCallback = new DialogCallback()
	{
		@Override
		public void onButtonClick(int message)
		{
			// 104: the confirm button of the clear cache dialog
			if (message == 104)
			{
				// Clears the image cache, then shows "0KB" directly instead of measuring again;
				// the next onResume replaces it with the measured size.
				ImageLoader2.clearCache(context);
				cacheSize = "0KB";
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Draws each item by its type and wires the row to its setting. Rows are inflated anew on
	 * every getView call, and the listeners capture the row position, so each one acts on
	 * items[position].
	 */
	private final class SetAdapter extends BaseAdapter
	{
		/**
		 * While this is true, any row with id 106 is drawn GONE. It follows the inverse of the
		 * nonwifidown switch.
		 */
		private Boolean hideRemindTimes = false;

		public final void setHideRemindTimes(Boolean isHide)
		{
			hideRemindTimes = isHide;
			notifyDataSetChanged();
		}

		public SetAdapter()
		{
			super();
		}

		@Override
		public final int getCount()
		{
			return items.length;
		}

		@Override
		public final Object getItem(int position)
		{
			return items[position];
		}

		@Override
		public final long getItemId(int position)
		{
			// Returns the setting id, for example 108, rather than the position.
			return items[position].id;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent)
		{
			switch (items[position].type)
			{
			case 0:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item1, parent, false);
				TextView title = (TextView) convertView.findViewById(R.id.setitem_title);
				TextView info = (TextView) convertView.findViewById(R.id.setitem_info);
				TextView more = (TextView) convertView.findViewById(R.id.setitem_more);
				TextView dot = (TextView) convertView.findViewById(R.id.dot);

				title.setText(items[position].title);
				info.setText(items[position].info);
				more.setText(items[position].more);
				IconFont.applyToView(more);
				// Rows 103, 106, 107 and 108 replace the static info text at draw time. For 103, a
				// stored index of 0 shows "提醒一次" and the default of 1 shows "每次提醒".
				switch (items[position].id)
				{
				case 103:
					int postion = prefs.getInt("nonwifiremind", 1);
					info.setText(REMIND_OPTIONS[postion]);
					break;
				case 106:
					int p = prefs.getInt("remindtimes", 1);
					info.setText(REMIND_OPTIONS[p]);
					break;
				case 107:
					info.setText(cacheSize);
					break;
				case 108:

					// If the package lookup fails, the static "2.0" from SetItem stays in place,
					// because info was already set above.
					try
					{
						PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						info.setText("当前版本:v" + pi.versionName);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

				// In the shown code, checked is set only by onResume, and only for the version
				// row.
				if (items[position].checked)
					dot.setVisibility(View.VISIBLE);
				else
					dot.setVisibility(View.INVISIBLE);
				if (hideRemindTimes && items[position].id == 106)
					convertView.setVisibility(View.GONE);

				// Tap actions dispatch on the setting id. Picker rows open showWheelDialog with
				// their stored index, cache clearing opens a confirm dialog, and version opens
				// UpdateActivity. The other rows start ChangeInfoActivity with a per-row type
				// number, and ids without a case do nothing.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch (items[position].id)
						{
						case 101:
						{
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 3);
							startActivity(intent);
							break;
						}
						case 103://非wifi模式下播放提醒
						{
							int postion = prefs.getInt("nonwifiremind", 1);
							showWheelDialog("nonwifiremind", REMIND_OPTIONS, postion);
							break;
						}
						case 106://播放次数
						{
							int p = prefs.getInt("remindtimes", 1);
							showWheelDialog("remindtimes", REMIND_OPTIONS, p);
							break;
						}
						case 107://清空系统缓存
						{
							// Pending fragment transactions run at once, so the dialog is added
							// before the static setters below configure it. The user's answer
							// arrives in clearCacheCallback.
							MessageDialog.create(100).show(getFragmentManager(), "clearcache");
							getFragmentManager().executePendingTransactions();
							MessageDialog.setButtonTexts("缓存可以方便您离线浏览，确定要清空吗？", "取消", "", "确定");
							MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
							MessageDialog.setResultListener(clearCacheCallback);
							break;
						}
						case 108:
						{
							Intent intent = new Intent(getActivity(), UpdateActivity.class);
							startActivity(intent);
							break;
						}
						case 109://服务协议及隐私条款
						{
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 6);
							startActivity(intent);
							break;
						}
						case 110:
						{
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 7);
							startActivity(intent);
							break;
						}
						case 111://使用帮助
						{
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 8);
							startActivity(intent);
							break;
						}
						case 112:
						{
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 9);
							startActivity(intent);
							break;
						}
						case 117:
						{
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 13);
							startActivity(intent);
							break;
						}
						}
					}
				});
				break;
			case 2:
				// A switch row's starting state comes from its pref, with a default of false for
				// 102 and 105 and true for 104.
				final int id = items[position].id;
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item2, parent, false);
				TextView title1 = (TextView) convertView.findViewById(R.id.setitem_title);
				title1.setText(items[position].title);
				SlideSwitch btn = (SlideSwitch) convertView.findViewById(R.id.set_button);
				Boolean state = false;
				switch (id)
				{
				case 102:
					state = prefs.getBoolean("jumpstart", false);
					break;
				case 104:
					state = prefs.getBoolean("pushmessage", true);
					break;

				case 105:
					state = prefs.getBoolean("nonwifidown", false);
					// Drawing the 105 row also syncs the hide flag, so caching turned off hides
					// the 106 row.
					adapter.setHideRemindTimes(!state);
					break;
				default:
					break;
				}

				btn.setState(state);
				// Sliding saves the new state through saveSwitch. For 105 it also flips the hide
				// flag, which redraws the list.
				btn.setSlideListener(new SlideSwitch.SlideListener()
				{
					@Override
					public void close()
					{
						saveSwitch(items[position].id, false);
						if (items[position].id == 105)
							SetAdapter.this.setHideRemindTimes(true);
					}

					@Override
					public void open()
					{
						saveSwitch(items[position].id, true);
						if (items[position].id == 105)
							SetAdapter.this.setHideRemindTimes(false);
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}
	}

}
