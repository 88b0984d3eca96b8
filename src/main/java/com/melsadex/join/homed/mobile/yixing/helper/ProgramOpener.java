/*
 * Turns a content type code and id into a started activity. Builder gathers the id, series id,
 * label, offset and action parameter, and stores the Context in a static field shared by every
 * opener. build() runs the constructor, which makes every choice, and open() then starts the
 * prepared Intent. Types 1 and 9 need a login; without one the Callback runs and nothing is
 * prepared. For 2/98 and 4/99 with no series id, the constructor fetches details through
 * ApiManager and starts the activity from the response, leaving the Intent null, so open() only
 * logs a warning.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.ApiManager;
import com.melsadex.join.homed.api.ToastUtil;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.yixing.VideoView_Movie;
import com.melsadex.join.homed.mobile.yixing.VideoView_TV;
import com.melsadex.join.homed.mobile.yixing.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.homed.mobile.yixing.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.yixing.news.ReadNewsActivity;

// 启动节目
public class ProgramOpener {
	private static final String TAG = ProgramOpener.class.getSimpleName();

	private final boolean ready;

	/**
	 * Each new Builder overwrites this, so a response that arrives late starts its activity with
	 * the context of the most recently created Builder.
	 */
	private static Context context;
	private Builder builder;

	private int     type;

	private String  programId;
	private long    actionParam;
	private String  labelParam;
	private String  seriesId;
	private MusicPlayObject.MusicPlayItem musicPlayItem;
	private int     offTime;
	private String  extra;
	private int     extraInt;

	private Callback callback;


	/**
	 * Stays null for unhandled types, for types 1 and 9 without a login, and on both server-lookup
	 * paths.
	 */
	private Intent intent;

	public interface Callback {
		void run();
	}

	public static Builder builder(Context context, int type, String programId) {
		return new Builder(context, type, programId);
	}

	public ProgramOpener(Builder builder) {
		ready = true;
		this.builder = builder;

		type = this.builder.type;
		programId = this.builder.programId;


		actionParam = this.builder.actionParam;
		labelParam = this.builder.labelParam;
		seriesId = this.builder.seriesId;
		musicPlayItem = this.builder.musicPlayItem;
		offTime = this.builder.offTime;
		extra = this.builder.extra;
		extraInt = this.builder.extraInt;

		callback = builder.callback;

		Logger.info(TAG, "Type:" + type + " ProgramId:" + programId + " SeriesId:" + seriesId + " ActionParam:" + actionParam + " LabelParam:" + labelParam);

		// Runs while build() is called, so login checks, server requests and the unhandled-type
		// toast all happen before open().
		switch (type) {

			case 1:
				if (!isLoggedIn()) {
					if (null != callback)
						callback.run();
				} else {

					intent = new Intent(context, VideoView_TV.class);
					intent.putExtra("channelid", programId);
					intent.putExtra("type", 1);
					intent.putExtra("action_param", actionParam);
					if (!TextUtils.isEmpty(labelParam))
						intent.putExtra("label", labelParam);
				}
				break;
			case 9:
				if (!isLoggedIn()) {
					if (null != callback)
						callback.run();
				} else {
					intent = new Intent(context, MonitorPlayActivity.class);
					intent.putExtra("channelid", programId);
				}
				break;

			case 2:
			case 98:
				// With no series id, the video details are requested by programId and the activity
				// is started inside the response. A null response starts nothing.
				if (TextUtils.isEmpty(seriesId)) {
					Logger.warn(TAG, "program's type is 2 or 98,need seriesId,try to get SERIES_ID ...");
					ApiManager.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							if (null != response) {
								Logger.info(TAG, "getVideoInfo:" + response);
								VideoDetail mVideoDetail = new Gson().fromJson(response, VideoDetail.class);
								Intent     intent        = new Intent(ProgramOpener.context, VideoView_Movie.class);
								intent.putExtra("series_id", mVideoDetail.getSeries_id());
								intent.putExtra("type", 98);
								// vodid is added only when the returned series id differs from
								// programId, so an item that is its own series opens by series id
								// alone.
								if (!mVideoDetail.getSeries_id().equals(programId))
									intent.putExtra("vodid", programId);
								intent.putExtra("offtime", offTime);
								intent.putExtra("action_param", actionParam);
								ProgramOpener.context.startActivity(intent);
							}

						}

					});
				} else {
					intent = new Intent(context, VideoView_Movie.class);
					intent.putExtra("type", 98);
					if (!TextUtils.isEmpty(seriesId)) {
						intent.putExtra("series_id", seriesId);
					}
					if (!TextUtils.isEmpty(labelParam)) {
						intent.putExtra("label", labelParam);
					}
					if (!seriesId.equals(programId))
						intent.putExtra("vodid", programId);
					intent.putExtra("offtime", offTime);
					intent.putExtra("action_param", actionParam);
				}

				break;
			case 99:
			case 4:
				if (TextUtils.isEmpty(seriesId)) {
					Logger.warn(TAG, "program's type is 4 or 99,need seriesId,try to get SERIES_ID ...");
					// Same pattern for events: the details supply the series id, and the screen
					// opens with type 3 and programId as vodid. The label is added even when it is
					// null.
					ApiManager.getInstance().getEventInfo(programId, 1, false, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							if (null != response) {
								EventDetail mEventDetail = new Gson().fromJson(response, EventDetail.class);
								Intent      intent       = new Intent(ProgramOpener.context, VideoView_Movie.class);
								intent.putExtra("vodid", programId);
								intent.putExtra("series_id", mEventDetail.getSeries_id());
								intent.putExtra("type", 3);
								intent.putExtra("offtime", offTime);
								intent.putExtra("action_param", actionParam);
								intent.putExtra("label", labelParam);
								ProgramOpener.context.startActivity(intent);
							}

						}

					});

				} else {
					// When a series id is already known, no vodid is sent, unlike the 2/98 branch.
					intent = new Intent(context, VideoView_Movie.class);
					intent.putExtra("series_id", seriesId);
					intent.putExtra("type", 3);

					intent.putExtra("action_param", actionParam);
					intent.putExtra("offtime", offTime);
					if (!TextUtils.isEmpty(labelParam))
						intent.putExtra("label", labelParam);
				}
				break;

			case 21: // 专题
				intent = new Intent(context, SubjectInfoActivity.class);
				intent.putExtra("id", programId);
				break;
			case 8: // 新闻
				// Static fields on ProgramActivity are set before the news screen starts: the
				// source name is cleared and this id is recorded.
				ProgramActivity.sourceName = "";
				ProgramActivity.sourceId = programId;
				intent = new Intent(context, ReadNewsActivity.class);
				intent.putExtra("news_id", programId);
				break;

			default:
				// Unknown types show a toast at once during build() and leave no intent.
				ToastUtil.showCenterToastWithDuration(context, "正在开发中，请在后续版本中体验", Toast.LENGTH_SHORT);
				Logger.info(TAG, "this program's type is " + type + ",application can not handle");
				break;
		}


	}

	private static boolean isLoggedIn() {
		// Any login state above 0 counts as logged in.
		return AppConfig.loginState > 0;
	}

	public void open() {
		if (null == intent) {
			Logger.warn(TAG, "intent is null");
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * The public fields can be set after the constructor and before build(), which copies the
	 * values the opener uses. Changes made to the Builder after build() do not reach that opener.
	 */
	public static final class Builder {

		int    type;
		String programId;
		public long    actionParam;
		public String    labelParam;
		public String  seriesId;
		public MusicPlayObject.MusicPlayItem musicPlayItem;
		int     offTime;
		public String  extra;
		public int extraInt;
		public Callback callback;
		/** Creator and status of the item as the recommendation lists report them. */
		public String createrId;
		public int status;

		public Builder(Context context, int type, String programId) {
			// Writes the static context shared by all openers, including pending server responses.
			ProgramOpener.context = context;

			this.type = type;
			this.programId = programId;

			offTime = 0;
			musicPlayItem = null;
			extra = null;
			extraInt = 0;

		}

		public ProgramOpener build() {
			return new ProgramOpener(this);
		}
	}
}
