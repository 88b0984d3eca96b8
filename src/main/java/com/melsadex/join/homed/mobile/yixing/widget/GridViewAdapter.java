/*
 * Feeds a grid of type entries, each drawn as a colored icon glyph and a name, and lets a drag
 * reorder the list while one cell stays hidden. Each cell's icon and color come from TypeUtils,
 * looked up by the entry's label position as a string. Every state change calls
 * notifyDataSetChanged so the grid redraws, and swapView moves the hidden slot to the drop
 * position so the dragged cell stays hidden at its new place.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.TypeUtils;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    
    private Context context;
    private List<TypeListObject.TypeChildren> typeList;
    private int hidePosition = AdapterView.INVALID_POSITION;
      
    public GridViewAdapter(Context context, List<TypeListObject.TypeChildren> strList){
        this.context = context;
        // The list is stored by reference, so removals and swaps here also change the caller's
        // list.
        this.typeList = strList;
    }
    
    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public TypeListObject.TypeChildren getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes when swapView moves it.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_typelist, parent, false);
        }
        TypeListObject.TypeChildren currentElement = typeList.get(position);
        TypeUtils.TypeItemInfo info = TypeUtils.getInstance().geTypeItemInfo(currentElement.getLabelPosition() + "");
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        TextView icon = (TextView) convertView.findViewById(R.id.icon);
        icon.setText(info.getIcon());
        Icon.applyTypeface(icon);
        // parseColor throws IllegalArgumentException if the looked-up color string is not a valid
        // color.
        icon.setTextColor(Color.parseColor(info.getColor()));
     
        textView.setText(currentElement.getName());
        // 这一步必须要做,否则不可见的item仍然显示着
        if (position != hidePosition) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**设置隐藏的position  */
    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }
    
    /**取消隐藏 */
    public void showHideView() {
        hidePosition = AdapterView.INVALID_POSITION;
        notifyDataSetChanged();
    }
    
    public void removeView(int pos) {
        typeList.remove(pos);
        notifyDataSetChanged();
    }
    
    /** 拖动变更频道排序 
     * @param draggedPos    开始拖动的position
     * @param destPos 拖动完成放下的position
     */
    public void swapView(int draggedPos, int destPos) {  
        // 从前向后拖动，其他item的position都要-1，反之则+1  
        if (draggedPos < destPos) {  
            // Example on [A,B,C,D,E] moving 1 to 3: adding B at 4 gives [A,B,C,D,B,E], and
            // removing index 1 leaves [A,C,D,B,E]; the insert goes one past destPos because the
            // later removal shifts it back by one.
            typeList.add(destPos + 1, getItem(draggedPos));  
            typeList.remove(draggedPos);  
        } else if (draggedPos > destPos) {  
            typeList.add(destPos, getItem(draggedPos));  
            // Example moving 3 to 1: adding D at 1 gives [A,D,B,C,D,E]; the old D has moved up by
            // one, so it is removed at index 4.
            typeList.remove(draggedPos + 1);  
        }  
        // Equal positions leave the list unchanged but still hide destPos.
        hidePosition = destPos;  
        notifyDataSetChanged();  
    }

}
