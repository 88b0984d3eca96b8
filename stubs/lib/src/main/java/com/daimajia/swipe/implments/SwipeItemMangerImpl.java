/*
 * Stand-in for com.daimajia.swipe.implments.SwipeItemMangerImpl of the AndroidSwipeLayout library
 * (daimajia), which is not served in a version that fits this app. Written from the app's
 * adapters: they call initialize for a freshly inflated row and updateConvertView for a recycled
 * one, and ask for open rows and close them by position through the adapter.
 */
package com.daimajia.swipe.implments;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps at most one row of a list open: opening a row closes the others. The open row is kept by
 * position, so rows recycled for other positions are shown closed.
 */
public class SwipeItemMangerImpl {

    /** The open position when no row is open. */
    public static final int INVALID_POSITION = -1;

    private final ArraySwipeAdapter<?> adapter;
    /** Each row handed to this manager, with the position it currently shows. */
    private final Map<SwipeLayout, RowState> rows = new IdentityHashMap<SwipeLayout, RowState>();
    private int openPosition = INVALID_POSITION;

    public SwipeItemMangerImpl(ArraySwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Registers a freshly inflated row shown at position. */
    public void initialize(View convertView, int position) {
        SwipeLayout layout = findSwipeLayout(convertView, position);
        if (layout == null) {
            return;
        }
        RowState state = rows.get(layout);
        if (state == null) {
            state = new RowState(position);
            layout.addSwipeListener(state);
            rows.put(layout, state);
        }
        state.position = position;
        showState(layout, position);
    }

    /** Rebinds a recycled row to position. */
    public void updateConvertView(View convertView, int position) {
        SwipeLayout layout = findSwipeLayout(convertView, position);
        if (layout == null) {
            return;
        }
        RowState state = rows.get(layout);
        if (state == null) {
            initialize(convertView, position);
            return;
        }
        state.position = position;
        showState(layout, position);
    }

    /** The open positions: a one-element list holding the open position, or -1 when none is open. */
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(Collections.singletonList(openPosition));
    }

    public void closeItem(int position, boolean smooth) {
        if (openPosition == position) {
            openPosition = INVALID_POSITION;
        }
        for (Map.Entry<SwipeLayout, RowState> row : rows.entrySet()) {
            if (row.getValue().position == position) {
                row.getKey().close(smooth);
            }
        }
    }

    private void showState(SwipeLayout layout, int position) {
        if (position == openPosition) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    private SwipeLayout findSwipeLayout(View convertView, int position) {
        int id = adapter.getSwipeLayoutResourceId(position);
        if (id != View.NO_ID) {
            View view = convertView.findViewById(id);
            return view instanceof SwipeLayout ? (SwipeLayout) view : null;
        }
        return firstSwipeLayout(convertView);
    }

    private static SwipeLayout firstSwipeLayout(View view) {
        if (view instanceof SwipeLayout) {
            return (SwipeLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeLayout found = firstSwipeLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The position a shown row stands for; it tracks the row opening and closing. */
    private final class RowState implements SwipeLayout.SwipeListener {
        int position;

        RowState(int position) {
            this.position = position;
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
            for (SwipeLayout other : new ArrayList<SwipeLayout>(rows.keySet())) {
                if (other != layout && other.isOpen()) {
                    other.close(true);
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (openPosition == position) {
                openPosition = INVALID_POSITION;
            }
        }
    }
}
