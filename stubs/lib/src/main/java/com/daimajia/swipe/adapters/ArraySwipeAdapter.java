/*
 * Stand-in for com.daimajia.swipe.adapters.ArraySwipeAdapter of the AndroidSwipeLayout library
 * (daimajia), which is not served in a version that fits this app. Written from the app's
 * adapters: they build their own rows in getView and register them through mItemManger.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.implments.SwipeItemMangerImpl;

import java.util.List;

/**
 * An ArrayAdapter whose rows hold a SwipeLayout; at most one row is open at a time.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public ArraySwipeAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
    }

    /**
     * Id of the SwipeLayout inside the row at position. Without an override the row's first
     * SwipeLayout (the row itself, or its first such descendant) is used.
     */
    public int getSwipeLayoutResourceId(int position) {
        return View.NO_ID;
    }

    /** See {@link SwipeItemMangerImpl#getOpenItems()}. */
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    public void closeItem(int position, boolean smooth) {
        mItemManger.closeItem(position, smooth);
    }
}
