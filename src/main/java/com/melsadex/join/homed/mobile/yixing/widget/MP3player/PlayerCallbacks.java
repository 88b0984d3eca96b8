package com.melsadex.join.homed.mobile.yixing.widget.MP3player;

public interface PlayerCallbacks {

    /**
     * Called to notify about change in item
     */
    interface ItemCallback {

        /**
         * index is the position of item in the current lyric list.
         */
        void onItemChanged(int index, LrcLine item);
    }

}
