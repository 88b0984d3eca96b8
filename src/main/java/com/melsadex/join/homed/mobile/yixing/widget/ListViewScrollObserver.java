package com.melsadex.join.homed.mobile.yixing.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Follows how far a ListView has scrolled, for headers that move along with the list. The
 * position starts at 0 at the top and goes negative as the content moves up; each scroll step
 * reports the change in pixels (negative when the content moves up) and the new position.
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {

    public interface OnListViewScrollListener {
        /**
         * exact is false when rows were skipped between two steps; the change is then estimated
         * from the height of the current first row.
         */
        void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact);

        void onScrollIdle();
    }

    private OnListViewScrollListener listener;
    private int lastFirstVisibleItem;
    private int lastTop;
    private int lastHeight;
    /**
     * Starts at 0, as if the list were at the top when the observer is attached.
     */
    private int scrollPosition;

    public ListViewScrollObserver(ListView listView) {
        // This takes the list's only scroll listener; one set elsewhere is replaced.
        listView.setOnScrollListener(this);
    }

    public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        // An empty list has no child; nothing is reported.
        if (firstChild == null) {
            return;
        }
        int top = firstChild.getTop();
        int height = firstChild.getHeight();
        int delta;
        boolean exact = true;
        if (firstVisibleItem == lastFirstVisibleItem) {
            delta = top - lastTop;
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            // Moved down the list: the old first row went out above, together with any rows
            // skipped in between.
            int skipped = firstVisibleItem - lastFirstVisibleItem - 1;
            exact = skipped == 0;
            // Example: lastTop -90 and lastHeight 100 put the old row's bottom at 10. A new first
            // row at top -5 gives delta -15.
            delta = top - (lastTop + lastHeight + skipped * height);
        } else {
            // Moved back up: the new first row, and any skipped ones, came in above the old one.
            int skipped = lastFirstVisibleItem - firstVisibleItem - 1;
            exact = skipped == 0;
            // Skipped rows are assumed to have the current row's height, which is why exact is
            // false for them.
            delta = (top + height + skipped * height) - lastTop;
        }
        scrollPosition += delta;
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
        lastHeight = height;
        // No-change steps are not reported.
        if (delta != 0 && listener != null) {
            listener.onScrollUpDownChanged(delta, scrollPosition, exact);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && listener != null) {
            listener.onScrollIdle();
        }
    }
}
