/*
 * Gives IMediaPlayer implementations a shared base. Each listener setter only stores its listener
 * in a protected field for a subclass to fire. Each track description getter returns a protected
 * field the subclass fills in. Display range and freeze mode do nothing, and start time is fixed
 * at 0. The long-based present time, end time and seek route to the int getCurrentPosition,
 * getDuration and seekTo that a subclass supplies.
 */
package com.melsadex.join.mediaplayer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
	
	/**
	 * Each listener field stays null until its setter is called, so subclasses must null-check
	 * before invoking it.
	 */
	protected OnPreparedListener mOnPreparedListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnErrorListener mOnErrorListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnInfoListener mOnInfoListener;
    protected OnSubtitleUpdateListener mOnSubtitleUpdateListener;
    
    /**
     * These start as empty strings rather than null, so the getters return a usable value before a
     * subclass fills them.
     */
    protected String mAudioInfo = "";
    protected String mSubtitleInfo = "";
    /**
     * The getters return these same list instances, so callers see later changes made by the
     * subclass.
     */
    protected List<String> mAudioInfoList = new ArrayList<String>();
    protected List<String> mSubtitleInfoList = new ArrayList<String>();
    
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}
	
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}
	
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}
	
	@Override
	public String getAudioTrackDesc() {
		return mAudioInfo;
	}

	@Override
	public String getSubtitleTrackDesc() {
		return mSubtitleInfo;
	}
	
	@Override
	public List<String> getAudioTrackDescList() {
		return mAudioInfoList;
	}

	@Override
	public List<String> getSubtitleTrackDescList() {
		return mSubtitleInfoList;
	}

	@Override
	public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener listener) {
		mOnSubtitleUpdateListener = listener;
	}
	
	@Override
	public void setDisplayRange(int direction, int highPos, int lowPos, int percent) {
	}

	@Override
	public void setFreezeMode(int type) {
	}
	
	@Override
	public long getStartTime() {
		// Fixed at 0, so the start-to-end range reported by this base is 0 to getDuration().
		return 0;
	}
	
	@Override
	public long getPresentTime() {
		return getCurrentPosition();
	}
	
	@Override
	public void seekTo(long position) {
		// The narrowing cast keeps only the low 32 bits, so positions above Integer.MAX_VALUE
		// milliseconds do not map to the same position.
		seekTo((int)position);
	}

	@Override
	public long getEndTime() {
		return getDuration();
	}
}
