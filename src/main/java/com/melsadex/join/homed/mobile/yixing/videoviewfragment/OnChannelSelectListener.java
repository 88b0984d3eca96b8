package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

/**
 * 在节目/频道列表里选中一项时回调。
 */
public interface OnChannelSelectListener {

	/**
	 * @param name 名称，可为空串
	 * @param id 频道或节目 id
	 * @param extra 附带的 id，没有时为 null
	 */
	public void onChannelSelected(String name, String id, String extra);
}
