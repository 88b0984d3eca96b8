/*
 * Shows the children of the application's type root as a draggable grid of categories, where a
 * long press drags a tile to a new position and a tap opens that category. The grid's drag
 * callback reorders childrenList in place, so the positions reported by later taps match the order
 * on screen. Each tile gets its icon glyph and color from CategoryCache, keyed by the child's
 * label position (or "0" for id 0). A non-empty style JSON on the child can override both.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.helper.CategoryCache;
import com.melsadex.join.homed.mobile.yixing.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.yixing.media.ProgramActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeSortActivity extends BaseActivity{

	DynamicGridView gridView;
	private TextView backButton;
	private TextView titleView;
	private TextView iconView;
	
	/**
	 * Same list the adapter is built from, taken from MobileApplication.instance.typeRoot; both
	 * the drag listener and the click listener index into it by grid position.
	 */
	List<TypeListObject.TypeChildren>childrenList;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.frag_type_sort);
	        gridView = (DynamicGridView) findViewById(R.id.drag_grid_view);
			backButton = (TextView) findViewById(R.id.title_back);
			titleView = (TextView) findViewById(R.id.title_text);
			IconFont.applyToView(backButton);
			iconView = (TextView) findViewById(R.id.icon);
			IconFont.applyToView(iconView);
	        
			titleView.setText("全部分类");
			
			// The transparent selector hides the default press highlight. Wobble is switched off
			// here, so the wobble branches in the long-click and drop listeners do nothing unless
			// it is turned back on.
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setWobbleInEditMode(false);
			childrenList = MobileApplication.instance.typeRoot.getChildren();
			// With a null or empty child list no adapter is set and the grid stays empty, though
			// the listeners below are still attached.
			if(childrenList!=null&&childrenList.size()>0)
				gridView.setAdapter(new TypeOrderAdapter(this, childrenList));
	        // Dragging starts only when the grid reports edit mode as enabled. A position of -1
	        // means no tile was hit, so no drag starts, but the grid still enters edit mode.
	        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	                //长按开始拖动排序
	                if (gridView.isEditModeEnabled()) {
	                    gridView.requestDisallowInterceptTouchEvent(true);
	                    if (DynamicGridView.isPostHoneycomb() && gridView.isWobbleInEditMode()) {
	                        gridView.startWobbleAnimation();
	                    }
	                    if (position != -1) {
	                        gridView.startDragAtPosition(position);
	                    }
	                    gridView.setEditMode(true);
	                }
	                // Returning true consumes the long press, so no item click fires when the
	                // finger lifts.
	                return true;
	            }
	        });
	        gridView.setOnDropListener(new DynamicGridView.OnDropListener(){

				@Override
				public void onActionDrop(){
		     		// Ends the drag: edit mode is left and the parent may intercept touches again,
		     		// which undoes the requestDisallowInterceptTouchEvent(true) from the long
		     		// press.
		     		gridView.setEditMode(false);
	               	gridView.requestDisallowInterceptTouchEvent(false);
			        if (DynamicGridView.isPostHoneycomb() && gridView.isWobbleInEditMode()) 
			        {
			            gridView.stopWobble(true);
			        }      
	                
		       }});
	        
	        gridView.setOnDragListener(new DynamicGridView.OnDragListener(){
				@Override
				public void onDragPositionsChanged(int originalPosition, int currentPosition){
					 // Moves the dragged item rather than swapping it, e.g. [A,B,C] with 0→2
					 // becomes [B,C] after remove and then [B,C,A] after add.
					 TypeListObject.TypeChildren channel = childrenList.remove(originalPosition);
		             childrenList.add(currentPosition, channel);
				}});
	        
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TypeListObject.TypeChildren typeChild=childrenList.get(position);
					// A label position equal to AppConfig.typeOne opens ChannelTypeActivity with
					// type 0, and one equal to AppConfig.typeTen opens it with islookback set. Any
					// other position opens ProgramActivity filtered by the child's id as label.
					if(typeChild.getLabelPosition()==AppConfig.typeOne){
						 Intent intent=new Intent(TypeSortActivity.this,ChannelTypeActivity.class);
						 intent.putExtra("type", 0);
						 startActivity(intent);
					}else if(typeChild.getLabelPosition()==AppConfig.typeTen){
						 Intent intent=new Intent(TypeSortActivity.this,ChannelTypeActivity.class);
						 intent.putExtra("islookback", true);
						 startActivity(intent);
					}else{
						Intent intent = new Intent(TypeSortActivity.this,ProgramActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("label", typeChild.getId());
						startActivity(intent);
					}
					
				}});
	        
	        backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}});
	 }
	    
	  /**
	   * Grid adapter that builds one tile per TypeChildren, showing the name plus an icon-font
	   * glyph.
	   */
	  public final class TypeOrderAdapter extends BaseDynamicGridAdapter<TypeListObject.TypeChildren> {
	        public TypeOrderAdapter(Context context,List<TypeListObject.TypeChildren> paths) {
	            super(context, paths);
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            Context context = parent.getContext();
	            View contentView = convertView;
	            // Recycled tiles are reused as-is. Every field is set again below, so stale text
	            // or color from a previous item is overwritten.
	            if (contentView == null) {
	                contentView = LayoutInflater.from(context).inflate(R.layout.grid_item_typeorder, parent, false);
               }
	            TypeListObject.TypeChildren typechild = (TypeListObject.TypeChildren) getItem(position);

	            TextView tv = (TextView)contentView.findViewById(R.id.text);
	            TextView fontView = (TextView)contentView.findViewById(R.id.icon);
	            IconFont.applyToView(fontView);
	            tv.setText(typechild.getName());
	            

	            // Children with id 0 always use category "0" and skip any style override. All
	            // others look up the category by their label position as a string.
	            if(typechild.getId() == 0){
	            	CategoryCache.getInstance();
	            	CategoryCache.CategoryInfo categoryInfo = CategoryCache.getCategory("0");
		            fontView.setText(categoryInfo.symbol);
		            int color = Color.parseColor(categoryInfo.colorStart);
		            fontView.setTextColor(color);
	            }else{
	            	CategoryCache.getInstance();
	            	CategoryCache.CategoryInfo categoryInfo = CategoryCache.getCategory(typechild.getLabelPosition()+"");
	                fontView.setText(categoryInfo.symbol);
		            int color = Color.parseColor(categoryInfo.colorStart);
		            fontView.setTextColor(color);
					// The style string is JSON whose iconFont and iconFontColor replace the cached
					// glyph and color when iconFont is non-empty.
					if (!TextUtils.isEmpty(typechild.getStyle())) {
						try {
							JSONObject styleJson = new JSONObject(typechild.getStyle());
							if(!TextUtils.isEmpty(styleJson.getString("iconFont"))){
								fontView.setText(styleJson.getString("iconFont"));
								// The glyph is set before the color is parsed. If iconFontColor is
								// missing or not a valid color, the tile keeps the new glyph with
								// the category color.
								fontView.setTextColor(Color.parseColor(styleJson.getString("iconFontColor")));
					        }
							
						} catch (JSONException e) {
							// A malformed style or missing key (JSONException) and a color string
							// that Color.parseColor rejects (IllegalArgumentException) are only
							// logged, leaving the tile displayable.
							Log.i("TypeSortActivity", "JSONException,e:"+e.toString());
						} catch (IllegalArgumentException e) {
							Log.i("TypeSortActivity", "IllegalArgumentException,e:"+e.toString());
						}
					}
	            }

	            return contentView;
	        }

	    }
}
