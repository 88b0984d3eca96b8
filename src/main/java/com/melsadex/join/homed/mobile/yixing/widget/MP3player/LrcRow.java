package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

/**
 * One row of parsed lyrics, as handed between an ILrcBuilder and an ILrcView.
 */
public class LrcRow {
}
