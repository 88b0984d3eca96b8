/*
 * Adapter for a list whose rows each hold several elements laid out side by side; subclasses build
 * each element's view in getBucketElement. getView reuses a row LinearLayout only when its tag and
 * child count match the row, and otherwise builds one with equal-weight FrameLayout cells.
 * setItems and clear notify the list, but addItems does not, so callers must call
 * notifyDataSetChanged after it. setItems keeps the given list itself, so clear also empties the
 * caller's list.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base adapter class for creating bucketed listview
 * e.g. 12 baskets, 4 in a row
 *
 * @param <T> class for basket row that has multiple elements
 */
public abstract class BucketMapAdapter<T> extends BaseAdapter {

	protected List<List<T>> elements = new ArrayList<List<T>>();
	protected Activity ctx;

	public BucketMapAdapter(Activity ctx) {
		this.ctx = ctx;
	}

	public void addItems(Collection<List<T>> items) {
		this.elements.addAll(items);
	}

	public List<List<T>> getItems() {
		return this.elements;
	}

	public void setItems(List<List<T>> items) {
		this.elements = items;
		notifyDataSetChanged();
	}

	public void clear() {
		this.elements.clear();
		notifyDataSetChanged();
	}

	public int getRealCount() {
		System.out.println("getRealCount,  "+elements.size());
		return elements.size();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public List<T> getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int bucketPosition, View convertView, ViewGroup parent) {
		ViewGroup bucket = (ViewGroup) convertView;
		boolean createView = false;
		List<T> line = getItem(bucketPosition);
		int bucketSize = line.size();
		// A recycled row is reused only if it is a row built here and has exactly one cell per
		// element; otherwise a new row is built.
		if (bucket == null || bucket.getChildCount() != bucketSize || !"bucket-layout".equals(bucket.getTag())) {
			// optimize if need to inflate new layout
			bucket = new LinearLayout(ctx);
			bucket.setTag("bucket-layout");
			int rowSize = getRowSize(line);
			((LinearLayout) bucket).setWeightSum(Math.max(rowSize, bucketSize));
			createView = true;
		}
		for (int i = 0; i < bucketSize; i++) {
			FrameLayout bucketElementFrame;
			if (createView || i >= bucket.getChildCount()) {
				bucketElementFrame = new FrameLayout(ctx);
				bucketElementFrame.setLayoutParams(new LinearLayout.LayoutParams(
														   0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
				));
			} else {
				bucketElementFrame = (FrameLayout) bucket.getChildAt(i);
			}
			// The cell's previous child is passed as the reuse candidate. The frame is then
			// emptied and the returned view added, so getBucketElement may return that same view.
			View cv = bucketElementFrame.getChildAt(0);
			View current = getBucketElement(cv, bucketSize, elements.get(bucketPosition).get(i), bucketElementFrame);
			if (cv != null) {
				bucketElementFrame.removeAllViews();
			}
			bucketElementFrame.addView(current);
			if (createView) {
				bucket.addView(bucketElementFrame);
			}
		}
		// now possibly clear previous row bucket residue
		if (bucket.getChildCount() > bucketSize) {
			bucket.removeViews(bucketSize, bucket.getChildCount() - bucketSize);
		}
		return bucket;
	}

	protected int getRowSize(List<T> line) {
		return 0;
	}

	/**
	 * Screen width in pixels divided by density; for example, 1080 px at density 3.0 gives 360 dp.
	 */
	protected float getScreenWidthInDip() {
		WindowManager wm = ctx.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth_in_pixel = dm.widthPixels;
		float screenWidth_in_dip = screenWidth_in_pixel / dm.density;
		return screenWidth_in_dip;
	}

	protected abstract View getBucketElement(View convertView, int bucketSize, T element, ViewGroup parent);
}
