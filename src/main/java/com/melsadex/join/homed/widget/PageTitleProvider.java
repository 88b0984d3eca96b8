/*
 * Marker interface; TabPageIndicator gives tabs of adapters implementing it a background.
 */
package com.melsadex.join.homed.widget;

public interface PageTitleProvider {
}
