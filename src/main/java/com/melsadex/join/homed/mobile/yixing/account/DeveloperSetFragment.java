/*
 * Builds a hidden developer settings screen: typing a code that ends with a fixed digit string
 * reveals a list of options, each stored as an int or string in one SharedPreferences file. A row
 * tap either opens a bottom wheel dialog through showOptionDialog, another activity, or a
 * cache-clear confirmation. The adapter re-reads the preferences on every getView, so each change
 * ends with notifyDataSetChanged to refresh the shown values. onResume measures the cache
 * directory into cacheSize, which row 104 displays and the clear callback resets.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.ImageLoader2;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.api.FileSizeUtil;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.setting.SetFragment;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Arrays;

public class DeveloperSetFragment extends BaseFragment {
	/**
	 * Fixed rows of the list; the ids 100 to 107 given here are what getView and the row click
	 * switch on to choose the preference each row shows and edits.
	 */
	SetFragment.SetItem[] settingItems;
	ListView settingsList;
	SharedPreferences prefs;
	/**
	 * Created once in onCreateView and reused by every option dialog, so all writes go to the same
	 * preferences file that getView reads.
	 */
	private SharedPreferences.Editor prefsEditor;
	EditText passwordInput;
	/**
	 * Formatted cache directory size for row 104; stays empty if onResume's measurement throws
	 * before any value was set.
	 */
	String cacheSize = "";
	private SettingAdapter settingAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences(AppConfig.setKeyword, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The info text given here is overwritten in getView for every id from 100 to 107, so the
		// displayed value always comes from preferences or cacheSize.
		settingItems = new SetFragment.SetItem[] { new SetFragment.SetItem("播放模式", "http", "丨", 1, 101), new SetFragment.SetItem("显示直播台标", "是", "丨", 1, 100), new SetFragment.SetItem("设置域名", "", "丨", 1, 102), new SetFragment.SetItem("是否开启试看功能", "", "丨", 1, 103), new SetFragment.SetItem("清空系统缓存", "100M", "", 1, 104), new SetFragment.SetItem("集群选择", "运营集群", "丨", 1, 105), new SetFragment.SetItem("开启视频贴片广告", "是", "丨", 1, 106), new SetFragment.SetItem("开启用户行为数据采集", "否", "丨", 1, 107), };
		View v = inflater.inflate(R.layout.fragment_developer_set, container, false);
		TextView backButton = (TextView) v.findViewById(R.id.title_back);
		IconFont.applyToView(backButton);
		TextView titleText = (TextView) v.findViewById(R.id.title_text);
		titleText.setText("开发人选选项");
		TextView pwdIcon = (TextView) v.findViewById(R.id.icon_pwd);
		IconFont.applyToView(pwdIcon);
		passwordInput = (EditText) v.findViewById(R.id.input_pwd);
		settingsList = (ListView) v.findViewById(R.id.set_list);
		settingAdapter = new SettingAdapter();
		settingsList.setAdapter(settingAdapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		TextView checkEntry = (TextView) v.findViewById(R.id.check_pwd);
		checkEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the end of the trimmed input is compared, so any text followed by the fixed
				// digits reveals the list; anything else shows an error alert.
				if (passwordInput.getText().toString().trim().endsWith("214365")) {
					settingsList.setVisibility(View.VISIBLE);
				} else {
					showAlertMessage("密码错误");
				}
			}
		});
		return v;
	}

	/**
	 * Clears the image cache only when the dialog reports 104; any other value leaves the cache
	 * and the shown size untouched.
	 */
	DialogCallback cacheClearListener = new DialogCallback() {
		@Override
		public final void onButtonClick(int accept) {
			if (accept == 104) {
				ImageLoader2.clearCache(getActivity());
				cacheSize = "0KB";
				settingAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 显示选项选择框
	 * 
	 * @param prefKey
	 *            偏好设置的key
	 * @param options
	 *            选项版
	 * @param seleted
	 *            当前选择项标号
	 */
	final void showOptionDialog(final String prefKey, String[] options, final int seleted) {
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView okBtn = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancelBtn = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		// The option order defines the stored value: the wheel's selected index is what gets
		// saved, so getView's text mapping must use the same order.
		wheelView.setItems(Arrays.asList(options));
		wheelView.setSeletion(seleted);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// commit() writes synchronously, so the notifyDataSetChanged that follows already
				// sees the new index.
				prefsEditor.putInt(prefKey, wheelView.getSeletedIndex());
				prefsEditor.commit();
				settingAdapter.notifyDataSetChanged();
				// Reacts only to a real change of user_action: index 0 releases the poster if one
				// exists, index 1 restarts its timer, and an unchanged selection does nothing.
				if (prefKey.equals("user_action") && seleted != wheelView.getSeletedIndex()) {
					if(wheelView.getSeletedIndex() == 0 && UserActionPoster.isCreated()){
						//请求释放发送器对象
						UserActionPoster.getInstance(MobileApplication.instance).release();
					}else if(wheelView.getSeletedIndex() == 1){
						//重新开始计时
						UserActionPoster.getInstance(MobileApplication.instance).startTimer();						
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void onResume() {
		try {
			// Runs on every resume so the size reflects the cache after returning from other
			// screens; on failure the previous text is kept.
			cacheSize = FileSizeUtil.getFormattedSize(getActivity().getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		settingAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private final class SettingAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return settingItems.length;
		}

		@Override
		public final Object getItem(int position) {
			return settingItems[position];
		}

		@Override
		public final long getItemId(int position) {
			return settingItems[position].id;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is never reused; a type 1 row is inflated fresh each time, and a type
			// other than 0 or 1 returns convertView unchanged.
			View v = convertView;
			switch (settingItems[position].type) {
			case 0:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
				break;
			case 1:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item1, parent, false);
				TextView ti = (TextView) v.findViewById(R.id.setitem_title);
				TextView in = (TextView) v.findViewById(R.id.setitem_info);
				TextView ao = (TextView) v.findViewById(R.id.setitem_more);
				ti.setText(settingItems[position].title);
				in.setText(settingItems[position].info);
				ao.setText(settingItems[position].more);
				IconFont.applyToView(ao);
				// Maps each stored index back to text, matching the option arrays in the click
				// handler; for example channelicon 0 shows "是", the first entry of its wheel.
				switch (settingItems[position].id) {
				case 100:
					in.setText(prefs.getInt("channelicon", 1) == 0 ? "是" : "否");
					break;
				case 101:
					in.setText(prefs.getInt("playstyles", 0) == 0 ? "http" : "hls");
					break;
				case 102:
					// The domain row shows the stored string or this default; it is edited in
					// ChangeInfoActivity, not here.
					in.setText(prefs.getString("server_slave", "http://slave.service.example/"));
					break;
				case 103:
					in.setText(prefs.getInt("try_watch", 1) == 0 ? "是" : "否");
					break;
				case 104:
					in.setText(cacheSize);
					break;
				case 105:
					in.setText(prefs.getInt("server_version", 0) == 0 ? "运营集群" : "调试集群");
					break;
				case 106:
					in.setText(prefs.getInt("video_ad", 1) == 0 ? "否" : "是");
					break;
				case 107:
					String tmpTxt = prefs.getInt("user_action", 0) == 0 ? "否" : "是"; 
					in.setText(tmpTxt);
					break;
				}
				// The captured position picks the row at click time; the current stored value is
				// read and passed as the wheel's initial selection.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (settingItems[position].id) {
						case 100: {
							int chs = prefs.getInt("channelicon", 1);
							showOptionDialog("channelicon", new String[] { "是", "否" }, chs);
							break;
						}
						case 101: {
							int ps = prefs.getInt("playstyles", 0);
							showOptionDialog("playstyles", new String[] { "http", "hls" }, ps);
							break;
						}
						case 102:
							Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
							intent.putExtra("type", 10);
							startActivity(intent);
							break;
						case 103: {
							int tw = prefs.getInt("try_watch", 1);
							showOptionDialog("try_watch", new String[] { "是", "否" }, tw);
							break;
						}
						case 104: {
							MessageDialog msgDlg = MessageDialog.create(100);
							msgDlg.show(getFragmentManager(), "clearcache");
							// Runs the pending show transaction immediately so the dialog exists
							// before the static MessageDialog setters configure its texts, buttons
							// and listener.
							getFragmentManager().executePendingTransactions();
							MessageDialog.setButtonTexts("缓存可以方便您离线浏览，确定要清空吗？", "取消", "", "确定");
							MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
							MessageDialog.setResultListener(cacheClearListener);
							break;
						}
						case 105: {
							int vs = prefs.getInt("server_version", 0);
							showOptionDialog("server_version", new String[] { "运营集群", "调试集群" }, vs);
							break;
						}
						case 106: {
							int tw = prefs.getInt("video_ad", 0);
							showOptionDialog("video_ad", new String[] { "否", "是" }, tw);
							break;
						}
						case 107:{
							int wb = prefs.getInt("user_action", 0);
							showOptionDialog("user_action", new String[] { "否", "是" }, wb);
							break;
						}
						default:
							break;
						}
					}
				});
				break;
			default:
				break;
			}
			return v;
		}

	}
}
