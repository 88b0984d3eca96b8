/*
 * Callbacks for the four screen orientations: portrait, landscape and their reversed forms.
 */
package com.melsadex.join.homed.mobile.yixing.widget.Sensor;

public interface ChangeOrintationLisenner {
	public void on_PORTRAIT();//竖屏
	public void on_LANDSCAPE();//横屏
	public void on_REVERSE_PORTRAITE();//反向竖屏
	public void on_REVERSE_LANDSCAPE();//反向横屏
}
