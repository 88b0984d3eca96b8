package com.melsadex.join.homed.mobile.yixing.widget;

/**
 * 进度控制监听器
 * 
 * @ClassName: ISeekControlListener
 */
public interface ISeekControlListener {
	/**
	 * @Description:开始拖动
	 */
	void onSeekBegin();

	/***
	 * @Description:拖动完成
	 */
	void onSeekEnd();

	/***
	 * 
	 * @Description: 刷新时间
	 * @param mCurProgress
	 *            刷新后的位置数据
	 * @param curTime
	 *            携带的时间数据
	 */
	void onProgressUpdate(int mCurProgress, long curTime);
}
