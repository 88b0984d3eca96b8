/*
 * Declares four no-argument callbacks, one for each of the four orientation cases named by its
 * methods.
 */
package com.melsadex.join.homed.widget.Sensor;

public interface ChangeOrintationLisenner {
	public void on_PORTRAIT();
	public void on_LANDSCAPE();
	public void on_REVERSE_LANDSCAPE();
	public void on_REVERSE_PORTRAITE();
}
