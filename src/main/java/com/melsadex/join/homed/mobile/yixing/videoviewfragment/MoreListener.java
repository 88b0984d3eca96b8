/*
 * Callbacks through which player controls pass user actions and playback state changes to the
 * screen hosting them. In this document, AnnualMediaController calls onScreenChanged, onNextClick,
 * onStartLoading and onStopLoading.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

public interface MoreListener {
	void onSeriesItemClick(String id, String name, String count);

	void onShareClick();

	void onRecomendClick();

	void onFavoriteClick();

	//下载
	void onOfflineClick();

	void onSeek(boolean forward);

	void goTSPlay(long cur);

	void onStartLoading();

	void onStopLoading();

	void onTryWatchEnd();

	void onNextClick(boolean notifyServer);

	void onDetailClick();

	// 全屏
	void onScreenChanged();

	void onCloseSeekHelpFragment();

	void onChannelSwitch(boolean up_down);
	
	void onStart();
	
	void onPause();
	
	void onPlayAd(String url);
}
