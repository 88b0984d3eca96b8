/*
 * Lets the user long-press a grid item and drag a half-transparent copy of it to reorder the
 * adapter's list. onTouchEvent records the raw press point, and the long-press listener snapshots
 * the item, shows the copy centred there in its own WindowManager window and highlights the item.
 * Moves reposition that window; release moves the item in adapter.types, clears the highlight and
 * removes the window. The adapter must be a TypeGridAdapter. dragImage's tag is 1 while it is in
 * the window and 0 otherwise, so it is never added or removed twice.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class DragGridView extends GridView {
	// 拖拽时的影象视图
	private ImageView dragImage;
	// 窗口的偏移量布局参数
	private WindowManager.LayoutParams dragParams;
	// 窗口
	private WindowManager windowManager;
	// 按下的位置
	private int downX;
	private int downY;
	// 是否是拖拽模式
	private boolean dragging = false;
	// 选中的位置
	private int dragPosition = -1;
	
	

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragViews();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragViews();
	}

	public DragGridView(Context context) {
		super(context);
		initDragViews();
	}
	
	private void initDragViews(){
		// 设置 gridview 项长按监听
		setOnItemLongClickListener(longClickListener);
		// 初始化影象与布局参数对象
		dragImage = new ImageView(getContext());
		dragImage.setTag(0);
		dragParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	
	}
	
	
	private OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			//触发长按事件时记录位置
			dragPosition =  position;
			// Dropping the old cache first makes the snapshot show the item's current contents;
			// createBitmap copies it so later cache changes leave the image alone.
			view.destroyDrawingCache();
			// 设置可以获取缓存
			view.setDrawingCacheEnabled(true);
			// 创建缓存
			Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());

			dragParams.gravity = Gravity.TOP | Gravity.LEFT;
			dragParams.width = (int) (1.0f * bm.getWidth()); // 图像的宽度
			dragParams.height = (int) (1.0f * bm.getHeight()); // 图像的高度
			// Centres the copy on the press point: a 200-pixel-wide item pressed at x=300 gets
			// x=200.
			dragParams.x = downX - dragParams.width / 2; // 手点到图像居中显示
			dragParams.y = downY - dragParams.height / 2;
			// FLAG_NOT_TOUCHABLE sends touches to the grid underneath, so this view keeps
			// receiving the moves.
			dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			dragParams.format = PixelFormat.TRANSLUCENT; // 图像透明
			dragParams.windowAnimations = 0; // 窗口没有动画

			// 上一次的拖动图像还在窗口中时先移除
			if ((Integer) dragImage.getTag() == 1) {
				windowManager.removeView(dragImage);
				dragImage.setTag(0);
			}

			// 设置图像
			dragImage.setImageBitmap(bm);
			dragImage.setAlpha(0.5f); //透明度
			// 打开图像显示窗口
			windowManager.addView(dragImage, dragParams);
			// 将窗口显示是否打开设置为真
			dragImage.setTag(1);
			dragging = true;

			// 标记选中项并刷新
			TypeGridAdapter adapter = (TypeGridAdapter) getAdapter();
			adapter.selectedPosition = position;
			adapter.notifyDataSetChanged();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取点击位置
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			// 如果动作时是移动,而且是拖动状态,移动窗口
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& dragging == true) {
			// 获取移动的位置,计算后显示在position上
			Log.i("DragGridView", event.getRawX() + " " + event.getRawY());
			// Uses raw screen coordinates, matching the window's TOP|LEFT gravity.
			dragParams.x = (int) (event.getRawX() - dragImage.getWidth() / 2);
			dragParams.y = (int) (event.getRawY() - dragImage.getHeight() / 2);
			// 刷新拖动窗口
			windowManager.updateViewLayout(dragImage, dragParams);
			
			// 如果动作是抬起,而且是拖动模式时
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& dragging == true) {
			// 抬起位置在GridView中时为真,不是则为-1
			int positon = pointToPosition((int) event.getX(),
					(int) event.getY());
			// 抬起位置在GridView中且与原位置不同时，把拖动项移到抬起时的位置
			if (positon != -1 && positon != dragPosition) {
				TypeGridAdapter adapter = (TypeGridAdapter) getAdapter();
				if ((dragPosition < positon)) {
					// Inserting past the target before removing the source puts the item at
					// positon: for [A,B,C,D,E], dragging 1 to 3 adds B at 4 and then removes index
					// 1, giving [A,C,D,B,E].
					adapter.types.add(positon+1, adapter.getTypeChild(dragPosition));
					adapter.types.remove(dragPosition);
				} else if ((dragPosition > positon)){
					adapter.types.add(positon, adapter.getTypeChild(dragPosition));
					// Here the insert shifts the source up by one, so it is removed at
					// dragPosition+1: dragging 3 to 1 gives [A,D,B,C,E].
					adapter.types.remove(dragPosition+1);
				}
				adapter.selectedPosition = positon;
				adapter.notifyDataSetChanged();
				dragPosition = positon;
				
			}
			// 清除选中项并刷新
			TypeGridAdapter adapter = (TypeGridAdapter) getAdapter();
			adapter.selectedPosition = -1;
			adapter.notifyDataSetChanged();
			// 如果窗口时打开的,把窗口关闭掉
			if ((Integer) dragImage.getTag() == 1) {
				windowManager.removeView(dragImage);
				dragImage.setTag(0);
			}

			dragging = false;
		}

		// Passing every event on keeps the grid's own scrolling, clicks and long-press detection
		// working.
		return super.onTouchEvent(event);
	}
}
