/*
 * Interface through which a dialog reports a click as an integer index.
 */
package com.melsadex.join.homed.widget;

public interface DialogCallback
{
	public void onButtonClick(int index);
}
