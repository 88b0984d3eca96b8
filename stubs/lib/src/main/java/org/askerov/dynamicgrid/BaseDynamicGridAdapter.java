/*
 * Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter of the DynamicGrid library
 * (askerov), which is not served. Written from the app's caller (TypeSortActivity): an adapter
 * built from a context and a list, whose subclass only supplies getView.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for {@link DynamicGridView}. It keeps its own copy of the items, which a drag reorders;
 * the caller's list is left alone (a caller that also indexes its own list moves the entry there
 * from the grid's drag listener).
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

    private final List<T> items;

    protected BaseDynamicGridAdapter(Context context, List<T> items) {
        this.items = new ArrayList<T>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This stub uses the position as the id; the library gives each item a stable id.
        return position;
    }

    /** Moves the item at originalPosition to newPosition, shifting the ones between. */
    public void reorder(int originalPosition, int newPosition) {
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }
}
