/*
 * Shows a list of images as swipeable pages in a near-full-screen popup with an "n/total" counter.
 * With type 0 each entry is a URL loaded through the shared image fetcher; otherwise it is a local
 * path decoded from disk. With type 1 a delete button appears that removes the current image
 * through dbHelper and reloads the list from the database. Tapping a page toggles the title bar,
 * and closing through back or deleting the last image calls the registered updateListener so the
 * caller can refresh.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.utils.Utils;
import com.melsadex.join.homed.photo.BitmapDecoder;
import com.melsadex.join.homed.photo.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("static-access")
public class ImageBrowsePopupWindow extends PopupWindow {

	private View view;
	private FragmentActivity mContext;
	private ViewPager pager;
	private TextView indicator;
	private View titleView;
	private TextView back;
	private TextView right;
	/**
	 * Reassigned after each delete to the list read back from the database; the counter reads its
	 * size.
	 */
	private List<String> imgLists=new ArrayList<String>();
	private int type=0;//0,显示图片，1：本地选取的图片，
	private ImageAdapter mAdapter;
	
	public ImageBrowsePopupWindow(FragmentActivity context,List<String> imageLists, int position, int _type) {
		super(context);
		mContext = context;
		imgLists=imageLists;
		type=_type;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.image_pager, null);
		pager = (ViewPager) view.findViewById(R.id.image_pager);
		indicator = (TextView) view.findViewById(R.id.title_text);
		
		// The adapter starts with the same list object the caller passed in.
		mAdapter = new ImageAdapter(imgLists);
		pager.setAdapter(mAdapter);
		titleView = view.findViewById(R.id.newtitle1);
		titleView.setVisibility(View.INVISIBLE);
		back = (TextView) view.findViewById(R.id.title_back);
		right = (TextView) view.findViewById(R.id.title_right);
		Icon.applyTypeface(back);
		right.setText(R.string.icon_delete);
		Icon.applyTypeface(right);
		// Only page 0 is labelled here; for another start page, the page-change listener attached
		// before setCurrentItem below writes the counter.
		if(position==0){
    	    indicator.setText("1/"+imageLists.size());
    	}
		right.setTextSize(16);
		if(type==1){//从相册选择图片
			right.setVisibility(View.VISIBLE);
		}
		setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		Display display = mContext.getWindowManager().getDefaultDisplay();
		// Integer math: a 1920-pixel display gives 1920*34/35 = 1865.
		this.setHeight(display.getHeight()*34/35);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xCF000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				indicator.setText(position+1 + "/" + imgLists.size());
			}
		});

		pager.setCurrentItem(position);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told before the popup closes; it stays null unless setListener
				// was called.
				if(mListener!=null){
					mListener.update();
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});

		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete button is only made visible for type 1, and this check also ignores
				// clicks in other modes.
				if(type==1){
					final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.imagedelete_dialog);
					window.setGravity(Gravity.BOTTOM);
					window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					window.setWindowAnimations(R.style.AnimBottom);
					// This local right is the dialog's confirm button and hides the popup's right
					// field.
					TextView right = (TextView) window.findViewById(R.id.sure_clean);
					TextView reset = (TextView) window
							.findViewById(R.id.cancel_clean);
					right.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int i=pager.getCurrentItem();
							
							if(imgLists.size()>1){
							// The new list is whatever dbHelper now returns, not the old list
							// minus one entry.
							imgLists=updateImage(imgLists.get(i));
							
							if(i==0){
								pager.setCurrentItem(i+1);
							}
							pager.setCurrentItem(i-1);
							// Because getItemPosition returns POSITION_NONE, this rebuilds every
							// page from the new list.
							mAdapter.setData(imgLists);
							dialog.cancel();
							}else if(imgLists.size()==1){
							
								// With one image left, the row is deleted and the popup closes
								// instead of showing an empty pager.
								dbHelper.getInstance(mContext)
								.deleteImage(imgLists.get(0));
								dialog.cancel();
								if(mListener!=null){
									mListener.update();
								}
								// 隐藏窗口，所以销毁窗口
								if (isShowing()) {
									dismiss();
								}
							}
										
					
						}
					});

					reset.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.cancel();
						}
					});
				}
			}
		});
	}	
	
	/*******
	 * 定义一个图片view更新接口
	 *********/
	private updateListener mListener;

	public void setListener(updateListener listener) {
		mListener = listener;
	}
	
	public interface updateListener {
		public abstract void update();
	}

	/**
	 * Deletes the row for path, then builds a fresh list of image paths from every row dbHelper
	 * returns.
	 */
	List<String> updateImage(String path){
		dbHelper.getInstance(mContext).deleteImage(path);
		 List<ImageItem> items = dbHelper.getInstance(mContext).getAllImages();
		 List<String> lists = new ArrayList<String>();
		 for(ImageItem item : items){
			 lists.add(item.getImagePath());
		 }
		return lists;		
	}
	
	class ImageAdapter extends PagerAdapter{

		List<String> imageLists;
		public ImageAdapter(List<String> lists){
			imageLists=lists;
		}
		
		void setData(List<String> lists){
			imageLists=lists;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imageLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE marks each existing page as gone, so after setData the pager destroys
	        // and recreates all of them.
	        return POSITION_NONE;
	    }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = (ImageView) LayoutInflater.from(
					container.getContext()).inflate(
					R.layout.pager_item_image, container, false);
			
			if(type==0){
				// An empty URL is skipped and leaves the page blank.
				if (!TextUtils.isEmpty(imageLists.get(position))) {
					String url = imageLists.get(position);
					url=Utils.replaceDomain(url);
					SharedImageFetcher.getSharedFetcher(view.getContext()).loadImage(url,
							imageView);
				}
			}else{
			try {
				// A decode failure is only printed, leaving that page without a bitmap.
				imageView.setImageBitmap(BitmapDecoder.decodeSampled(imageLists.get(position)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title bar starts INVISIBLE, so the first tap shows it.
					if (titleView.getVisibility() == View.INVISIBLE) {
						titleView.setVisibility(View.VISIBLE);
					} else {
						titleView.setVisibility(View.INVISIBLE);
					}
				}

			});

			// The returned view is the page key that isViewFromObject compares against.
			container.addView(imageView, 0);
			return imageView;
		}

	}
}
