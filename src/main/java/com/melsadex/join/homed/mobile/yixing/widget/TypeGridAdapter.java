/*
 * Adapts a list of type entries to a grid. Each entry is drawn as an icon-font symbol, tinted from
 * its CategoryCache entry, next to its name, and the entry at selectedPosition is hidden.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.CategoryCache;

import java.util.List;

public final class TypeGridAdapter extends BaseAdapter {
	private Context context;

	public TypeListObject.TypeChildren getTypeChild(int position) {

		return types.get(position);
	}
	
	
	/**
	 * The types and selectedPosition fields must be set before the grid asks for views.
	 */
	List<TypeListObject.TypeChildren> types;
	int selectedPosition;
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return getTypeChild(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every field below is reset on them, visibility included.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_item_typelist, parent, false);			
		}

        TypeListObject.TypeChildren myGridItem = types.get(position);  
		CategoryCache.getInstance();
		// The category is looked up by the entry's label position as a string key. Its colorStart
		// must be a format Color.parseColor accepts, or it throws IllegalArgumentException.
		CategoryCache.CategoryInfo category = CategoryCache.getCategory(myGridItem.getLabelPosition() + "");
		TextView titleText = (TextView) convertView.findViewById(R.id.text);
		TextView iconText = (TextView) convertView.findViewById(R.id.icon);
		iconText.setText(category.symbol);
		IconFont.applyToView(iconText);
		iconText.setTextColor(Color.parseColor(category.colorStart));
        titleText.setText(myGridItem.getName());  
        // Visibility is set in both branches because a recycled row may still be GONE from the
        // hidden position. With selectedPosition 2, only row 2 disappears.
        if (position!=selectedPosition) {
        	convertView.setVisibility(View.VISIBLE);
		}else {
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
