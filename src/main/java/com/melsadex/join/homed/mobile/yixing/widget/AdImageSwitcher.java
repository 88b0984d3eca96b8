/*
 * Rotates a list of ad images in an ImageSwitcher and opens the linked program when one is tapped.
 * setImageUrls stores the list, resets currentIndex and installs a factory of RatioImageView
 * children. slideHandler then loads the ad at currentIndex into the hidden child with setNext,
 * flips to it, and schedules itself again after that ad's show_time seconds. In mode 1 rotation
 * starts at once and visibility changes are ignored; in other modes it starts and stops as the
 * view becomes visible or hidden. Each child carries its ad index as a tag, which onClick reads
 * back.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.helper.ProgramLauncher;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdImageSwitcher extends ImageSwitcher implements View.OnClickListener {

	public final static String TAG = AdImageSwitcher.class.getSimpleName();
	/**
	 * Set once any ad is tapped; nothing in this class resets it.
	 */
	public boolean clicked  = false;
	/** Set for ads that the player controller dismisses whenever it hides its controls. */
	public boolean hideWithController = false;

	public AdImageSwitcher(Context context) {
		super(context);
	}

	public AdImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	/**
	 * Supplied by setImageUrls; null until then, and the handler does nothing while it is.
	 */
	List<AdListResp.AdItem> ads;
	int currentIndex = 0;
	/**
	 * 1 starts rotation as soon as ads are set, ignores visibility changes and gives children the
	 * 0.1875 ratio; any other value leaves starting and stopping to onVisibilityChanged.
	 */
	int mode = 1;

	public final void stepBack(){
		if (currentIndex > ads.size()){
			currentIndex = 0;
		}else {
			currentIndex--;
		}
	}

	@Override
	public void onClick(View v) {
	    // The tag is the ad index stored by setNext or the factory, so it must be an Integer.
	    int index = (int) v.getTag();
	    int type = ads.get(index).link_type;
	    String link = ads.get(index).url;
		ProgramLauncher.launch(getContext(), type, link);
		clicked = true;
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(RatioImageView.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(RatioImageView.class.getName());
	}

	Handler slideHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if (ads!=null && getVisibility() == View.VISIBLE){
				// Past the end, the index wraps to 0 only when currentIndex > 1. With a single ad,
				// currentIndex is 1 after the first show, 1 is not > 1, so rotation stops on that
				// ad; with three ads, indices 0, 1 and 2 are shown and then 3 wraps to 0.
				if (currentIndex >= ads.size()){
					if (currentIndex > 1){
						currentIndex = 0;
						setNext();
						showNext();
						// show_time holds seconds as a decimal string: "5" gives a 5000 ms delay,
						// and a non-numeric value throws NumberFormatException.
						sendEmptyMessageDelayed(0, Integer.parseInt(ads.get(currentIndex).show_time) * 1000);
						currentIndex++;
					}
				}else {
					setNext();
					showNext();
					sendEmptyMessageDelayed(0, Integer.parseInt(ads.get(currentIndex).show_time)*1000);
					currentIndex++;
				}
			}
		}
	};

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
	    super.onVisibilityChanged(changedView, visibility);
	    if (mode == 1) {
	    	return;
	    }
	    if (slideHandler!= null) {
	    	if (visibility == View.VISIBLE) {
					slideHandler.sendEmptyMessage(0);
	    	} else {
	    		slideHandler.removeMessages(0);
	    		currentIndex ++;
	    	}
	    }
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		((RatioImageView)getNextView()).setImageDrawable(drawable);
		showNext();
	}

	@Override
	public void setImageResource(int resId) {
		((RatioImageView)getNextView()).setImageResource(resId);
		showNext();
	}

	@Override
	public void setImageURI(Uri uri) {
		((RatioImageView)getNextView()).setImageURI(uri);
		showNext();
	}

	public void setImageUrls(List<AdListResp.AdItem> u, int mode){
		if (u!=null && u.size() != 0){
			this.mode = mode;
			if (this.mode == 2){
				currentIndex = 0;
				ads = u;
			}else {
				currentIndex = 0;
				ads = u;
				// The message is queued on the main looper, so when this is called on the main
				// thread the handler runs after the factory below has created the children.
				slideHandler.sendEmptyMessage(0);
			}
			// The factory is installed only while there are no children, so later calls just swap
			// the list and index.
			if (getChildCount() == 0) {
			setFactory(new ViewFactory() {
				@Override
				public View makeView() {
					RatioImageView v = new RatioImageView(getContext());
					v.setLayoutParams(new ImageSwitcher.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					v.setScaleType(ImageView.ScaleType.FIT_XY);
	                Glide.with(getContext()).load(ads.get(currentIndex).ad_url).error(R.drawable.ad_pause).into(v);
					v.setTag(currentIndex);
					if (AdImageSwitcher.this.mode == 1){
						v.setRatio(0.1875f);
					}
					v.setOnClickListener(AdImageSwitcher.this);
					return v;
				}
			});
			}
		}
	}

	/**
	 * Must run before showNext: it fills the off-screen child, which showNext then brings in.
	 */
	public void setNext(){
		RatioImageView next = ((RatioImageView)getNextView());
		Picasso.with(getContext()).load(ads.get(currentIndex).ad_url)
				.error(R.drawable.ad_pause).into(next);
		next.setTag(currentIndex);
	}

	/**
	 * Stops the rotation; the ad at currentIndex stays as it is until rotation is started again.
	 */
	public final void stop() {
		slideHandler.removeMessages(0);
	}
}
