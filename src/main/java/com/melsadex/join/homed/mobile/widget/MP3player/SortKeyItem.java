/*
 * Holds a label and value with a numeric sortKey; compareTo orders items ascending by sortKey, so
 * keys 5 against 3 give 5 - 3 = 2.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

public final class SortKeyItem implements Comparable {

	public String label;
	public long sortKey;
	public String value;

	public final int compareTo(Object paramObject) {
		SortKeyItem localUpnpContentItem = (SortKeyItem) paramObject;
		return (int) (this.sortKey - localUpnpContentItem.sortKey);
	}
}
