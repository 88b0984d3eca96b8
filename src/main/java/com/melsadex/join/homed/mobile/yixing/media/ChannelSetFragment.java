/*
 * Settings screen for one channel, built from the channel item, member flag and user id that
 * newInstance puts into its arguments. onCreateView sets the show, favorite and lock switches from
 * the item's flags. Each switch change or top-button tap builds a GET URL with the access token
 * and channel id and passes it to sendRequest. sendRequest skips empty URLs, so a handler cancels
 * an action by clearing its URL, and it reports failure when the reply is missing, unparseable or
 * not "success". The item's flags are not updated after a request.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSetFragment extends BaseFragment {
	public static String TAG = ChannelSetFragment.class.getSimpleName();
	private TextView titleBack, titleText;
	private Button topButton;

	SlideSwitch showSwitch;
	private SlideSwitch favoriteSwitch, lockSwitch;

	ChannelListItem channelItem;
	Boolean isMember;
	String userId;
	View hideView;

	/**
	 * The keys "data", "member" and "userid" are the ones onCreateView reads back; a fragment
	 * created without these arguments fails there.
	 */
	public static ChannelSetFragment newInstance(ChannelListItem channelItem, Boolean member, String userId) {
		ChannelSetFragment fragment = new ChannelSetFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", channelItem);
		args.putBoolean("member", member);
		args.putString("userid", userId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing for a null or empty URL; otherwise sends it and shows "操作失败" on any failure.
	 */
	public final void sendRequest(String url) {
		if (!TextUtils.isEmpty(url)) {
			// All parameters are already in the URL, so no request params are passed.
			JSONApiHelper.callJSONAPI(MobileApplication.instance, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String result) {
					if (result == null) {
						showAlertMessage("操作失败");
					} else {
						try {
							System.out.println("ChannelOperation: " + result);
							JSONObject jsonObject = new JSONObject(result);
							jsonObject.getInt("ret");
							String ret_msg = jsonObject.getString("ret_msg");
							// Only a ret_msg of exactly "success" counts as success; a missing ret
							// or ret_msg throws JSONException and is reported the same way.
							if (!ret_msg.equals("success")) {
								showAlertMessage("操作失败");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							showAlertMessage("操作失败");
						}
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		channelItem = (ChannelListItem) getArguments().getSerializable("data");
		isMember = getArguments().getBoolean("member");
		userId = getArguments().getString("userid");
		View rootView = inflater.inflate(R.layout.fragment_channelset, container, false);

		titleBack = ((TextView) rootView.findViewById(R.id.title_back));
		IconFont.applyToView(titleBack);
		titleText = ((TextView) rootView.findViewById(R.id.title_text));
		titleText.setText(channelItem.getChnl_name());
		showSwitch = ((SlideSwitch) rootView.findViewById(R.id.channel_show));
		favoriteSwitch = ((SlideSwitch) rootView.findViewById(R.id.channel_favorite));
		lockSwitch = ((SlideSwitch) rootView.findViewById(R.id.channel_lock));
		hideView = rootView.findViewById(R.id.channel_hide);
		topButton = (Button) rootView.findViewById(R.id.channel_top);

		// The favorite and lock switches are set from the channel state. For a hidden channel
		// their row is made invisible.
		if (channelItem.getIs_hide() == 0) {
			showSwitch.setState(true);
			hideView.setVisibility(View.VISIBLE);
			if (channelItem.getIs_favorite() == 0) {
				favoriteSwitch.setState(false);
			} else {
				favoriteSwitch.setState(true);
			}
			if (channelItem.getIs_lock() == 0) {
				lockSwitch.setState(false);
			} else {
				lockSwitch.setState(true);
			}
		} else {
			showSwitch.setState(false);
			hideView.setVisibility(View.INVISIBLE);
			favoriteSwitch.setState(channelItem.getIs_favorite() != 0);
			lockSwitch.setState(channelItem.getIs_lock() != 0);
		}

		// Members do not get the favorite row or the top row.
		if (isMember) {
			rootView.findViewById(R.id.loveView).setVisibility(View.GONE);
			rootView.findViewById(R.id.topView).setVisibility(View.GONE);
		}

		// The lock and top rows are hidden for every user, whatever the member flag.
		rootView.findViewById(R.id.lockView).setVisibility(View.GONE);
		rootView.findViewById(R.id.topView).setVisibility(View.GONE);

		showSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				hideView.setVisibility(View.VISIBLE);
				// Turning the switch on asks the server to stop hiding the channel.
				String url = AppConfig.slaveUrl + "media/channel/cancel_hide?accesstoken=" + AppConfig.accessToken + "&chnlid="
						+ channelItem.getChnl_id();
				if (isMember) {
					// A member cannot unhide a channel whose hide flag is 1 or 3. The switch is
					// reset, and the URL is cleared so sendRequest sends nothing.
					if (channelItem.getIs_hide() == 1 || channelItem.getIs_hide() == 3) {
						url = "";
						showAlertMessage("成员已对其隐藏，无法取消！");
						showSwitch.setState(false);
						hideView.setVisibility(View.INVISIBLE);
					} else {
						url += "&userid=" + userId;
					}
				} else { // Without super user rights, a channel hidden by the administrator stays hidden
					if (channelItem.getIs_hide() == 2 && AppConfig.isSuperUser == 0) {
						url = "";
						showAlertMessage("管理员已对其隐藏，无法取消！");
						showSwitch.setState(false);
						hideView.setVisibility(View.INVISIBLE);
					}
				}
				// An empty URL from either blocked case makes this call do nothing.
				sendRequest(url);

			}

			@Override
			public void close() {
				hideView.setVisibility(View.INVISIBLE);
				// Hiding has no flag checks; a member's id is appended so the hide applies to that
				// member.
				String url = AppConfig.slaveUrl + "media/channel/set_hide?accesstoken=" + AppConfig.accessToken + "&chnlid="
						+ channelItem.getChnl_id();
				if (isMember) {
					url += "&userid=" + userId;
				}
				sendRequest(url);

			}
		});

		favoriteSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				// Favorite requests carry only the channel id and no user id, whatever the member
				// flag.
				String url = AppConfig.slaveUrl + "favorite/set?accesstoken=" + AppConfig.accessToken + "&id="
						+ channelItem.getChnl_id();
				sendRequest(url);
			}

			@Override
			public void close() {
				String url = AppConfig.slaveUrl + "favorite/cancel?accesstoken=" + AppConfig.accessToken + "&id="
						+ channelItem.getChnl_id();
				sendRequest(url);
			}
		});

		lockSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				// For a non-member the URL stays empty, so sendRequest makes no call and the
				// switch changes only on screen.
				String url = "";
				// 只有成员有锁定功能
				if (isMember) {
					url = AppConfig.slaveUrl + "lock/set?accesstoken=" + AppConfig.accessToken + "&userid=" + userId + "&id=" + channelItem.getChnl_id();
				}
				sendRequest(url);
			}

			@Override
			public void close() {
				String url = "";
				if (isMember) {
					url = AppConfig.slaveUrl + "lock/cancel?accesstoken=" + AppConfig.accessToken + "&userid=" + userId + "&id="
							+ channelItem.getChnl_id();
				}
				sendRequest(url);
			}
		});

		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelSetFragment.this.getActivity().onBackPressed();
			}
		});

		topButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// index=0 asks the server to move the channel to the first position.
				String url = AppConfig.slaveUrl + "media/channel/move?accesstoken=" + AppConfig.accessToken + "&chnlid="
						+ channelItem.getChnl_id() + "&index=0";
				sendRequest(url);
			}
		});

		return rootView;
	}
}
