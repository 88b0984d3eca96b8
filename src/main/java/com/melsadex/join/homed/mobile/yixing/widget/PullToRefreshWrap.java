/*
 * Wraps a scrollable view in a vertical layout under a pull-down header and turns downward drags
 * made while the content is at its top into refresh requests. dispatchTouchEvent checks
 * isScrollViewReachTop, moves the header's top margin with the finger and steps from
 * PULL_TO_REFRESH to RELEASE_TO_REFRESH once the margin passes zero. Releasing then enters
 * REFRESHING, which pins the header, starts the frame animation and calls the OnRefreshListener.
 * onRefreshComplete later posts to mHandler, which restores the state and bounces the header away.
 * An optional floating view is slid in and out by the header container's top padding during drags
 * and flings.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsadex.join.homed.mobile.yixing.R;

/**
 * The header, image views and gesture detector are created in init, which only setContent reaches;
 * with the AttributeSet constructor they stay null until setContent is called.
 */
public class PullToRefreshWrap extends LinearLayout {
    // ===========================================================
    // Constants
    // ===========================================================
	private static final String TAG = "PullToRefreshWrap";

    /*
     * PULL_TO_REFRESH - Default
     * RELEASE_TO_REFRESH - After the user has pulled by a certain distance
     * REFRESHING - After the view has been released and
     * while fetching data
     */
    private static enum State {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    };
    
    /**
     * Length in milliseconds of the bounce back to hidden; with the overshoot tension below, the
     * header briefly passes the hidden position before settling.
     */
    private static final int BOUNCE_ANIMATION_DURATION = 1500;
    private static final float BOUNCE_OVERSHOOT_TENSION = 1.4f;
    private static final int ROTATE_ARROW_ANIMATION_DURATION = 250;
    /**
     * Divides downward finger movement before it is added to the header margin: a 34 px drag moves
     * the header by 20 px.
     */
    private static final float PULL_RESISTANCE = 1.7f;

    // ===========================================================
    // Fields
    // ===========================================================

    private RelativeLayout header;
    private RatioImageView mImageView;
    private ImageView mGifView;
    private AnimationDrawable mGifAnimation;
    private LinearLayout headerContainer;
    private State state = State.PULL_TO_REFRESH;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    private boolean lockScrollWhileRefreshing;
    

    /*
     * Current top margin of the header
     */
    private int headerPadding;

    private boolean scrollbarEnabled;

    private OnRefreshListener onRefreshListener;
    private View mScrollableView;
	private View floatingView;
	private int floatingViewHeight;

    private View mEmptyView;

    private int mTouchSlop;
    /**
     * Y of the last processed touch, or -1 while no pull is tracked because the content was not at
     * its top.
     */
    private float previousY;
    /**
     * Where the current gesture went down; used to ignore moves within the touch slop and to
     * detect sideways swipes.
     */
    private float firstY;
    private float firstX;
    /**
     * True while touch events should reach the children; false while this view consumes the drag
     * to move the header or the floating view.
     */
    private boolean mScrollingList = true;
    private int initialHeight;
    /**
     * Static, so the last header height measured by any instance is shared by all of them; it
     * scales the pull image and is the reset target before the header is laid out.
     */
    private static int measuredHeaderHeight;
    int scrollableViewHeight;

     
    // ===========================================================
    // Constructors
    // ===========================================================

    public PullToRefreshWrap(Context context, View emptyView, View v) {
        super(context);
        setContent(emptyView, v);
    }

    /**
     * Clears earlier children first, so it can be called again to swap content. init must run
     * before the header container is added because it inflates it; children are stacked header,
     * empty view if given, then the content filling the rest.
     */
    public void setContent(View empty, View v) {
    	this.removeAllViews();
        super.setOrientation(VERTICAL);
        mScrollableView = v;
        mEmptyView = empty;
        this.setClickable(true);
        init();
        super.addView(headerContainer);
        if (mEmptyView != null)
        	super.addView(mEmptyView);
        super.addView(mScrollableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScrollableView.setVerticalFadingEdgeEnabled(false);
        scrollbarEnabled = mScrollableView.isVerticalScrollBarEnabled();
    }

    public View getScrollableView() {
		return mScrollableView;
	}

    public PullToRefreshWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private class PTROnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Runs once after the first layout: with a positive header height it stores that height in
         * the shared static and parks the header 20 px beyond fully hidden, unless a refresh is
         * showing; with zero height it animates toward hidden instead. The listener then
         * unregisters itself so it does not run on later layouts.
         */
        @Override
        public void onGlobalLayout() {
            int initialHeaderHeight = header.getHeight();

        	Log.i(TAG, "onGlobalLayout,initialHeaderHeight="+initialHeaderHeight); 
        	if(initialHeaderHeight > 0){
        		 
        		measuredHeaderHeight=initialHeaderHeight;
        		if (measuredHeaderHeight > 0 && state != State.REFRESHING) {
        			setHeaderPadding(-measuredHeaderHeight-20);
        		}
        	}else{
        		 bounceBackHeader();
        	}
        	
            header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

    }

    /**
     * Animates the header back to its hidden position.
     */
    private void bounceBackHeader() {
        // The target is minus the header's current height, so the header ends just hidden; the
        // animation runs on this whole view, but only its per-frame margin changes are visible.
        Animation bounceAnimation = new BounceAnimation(-header.getHeight());
        bounceAnimation.setDuration(BOUNCE_ANIMATION_DURATION);
        bounceAnimation.setInterpolator(new OvershootInterpolator(BOUNCE_OVERSHOOT_TENSION));
        startAnimation(bounceAnimation);
    }

    /**
     * @returns true if refreshing is in progress, false otherwise.
     */
    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Enable or disable locking the scroll position while refreshing.
     * Default is false.
     */
    public void setLockScrollWhileRefreshing(boolean lockScrollWhileRefreshing) {
        this.lockScrollWhileRefreshing = lockScrollWhileRefreshing;
    }

    /**
     * Call this when your refresh is complete and this view will return to its
     * normal state after a short delay.
     */
    public void onRefreshComplete() {
        // Calling this twice queues two resets, each 1500 ms after its call.
        mHandler.sendEmptyMessageDelayed(0, 1500);
    }
    


    /**
     * An AdapterView counts as at its top when position 0 is first visible and its first child
     * sits at top 0, or it has no children. For a ViewPager the same test applies to the page
     * tagged "ViewPager#" plus the current index, and a page that is missing or not an AdapterView
     * counts as at top, as does any other kind of view. A true answer also makes the header
     * visible and records this view's height.
     */
    private boolean isScrollViewReachTop() {
    	
   	 if(mScrollableView instanceof ViewPager){
   		ViewPager vp = ((ViewPager)mScrollableView);
   		View child = (View) vp.findViewWithTag("ViewPager#"+vp.getCurrentItem());
   		if(child instanceof AdapterView){
   		
	   		AdapterView<?> adapterView = ((AdapterView<?>)child);
	   		if (adapterView.getFirstVisiblePosition() == 0) {
	            // The first visible position is 0 here, so this is simply the first child.
	            View zeroPositionView = adapterView.getChildAt(adapterView.getFirstVisiblePosition());
	            if (zeroPositionView == null || zeroPositionView.getTop() == 0) {
	            	
	            	if(header.getVisibility()!=View.VISIBLE)
	            		header.setVisibility(View.VISIBLE);
	            	initialHeight = this.getHeight();
	                return true;
	        }
	     }
	     
	   }else{
		   
		   if(header.getVisibility()!=View.VISIBLE)
         		header.setVisibility(View.VISIBLE);
         	initialHeight = this.getHeight();
            return true;
   		
		   
	   }
     }else if (mScrollableView instanceof AdapterView) {
        AdapterView<?> adapterView = ((AdapterView<?>)mScrollableView);
        if (adapterView.getFirstVisiblePosition() == 0) {
            View zeroPositionView = adapterView.getChildAt(adapterView.getFirstVisiblePosition());
            if (zeroPositionView == null || zeroPositionView.getTop() == 0) {
            	
            	if(header.getVisibility()!=View.VISIBLE)
            		header.setVisibility(View.VISIBLE);
            	initialHeight = this.getHeight(); 
                return true;
           }
        }
        
     }else{
    	 
    	 if(header.getVisibility()!=View.VISIBLE)
    		 header.setVisibility(View.VISIBLE);
    	 	initialHeight = this.getHeight(); 
         return true;
     }
      
      
    return false;
}

  
 /**
  * Built with the default constructor, so it delivers on the looper of the thread that creates
  * this view; every message, whatever its what value, resets the refresh.
  */
 Handler mHandler = new Handler() {
    
     public void handleMessage(Message msg) {
    	 
 		setState(State.PULL_TO_REFRESH);
 		resetHeader();
 		
 		 super.handleMessage(msg);
     };
 };
 
    /**
     * Moves the header back to its hidden position.
     */
    private void resetHeader() {
        if (header.getHeight() == 0) {
            // The header has not been laid out yet, so use the measured height.
        	setHeaderPadding(-measuredHeaderHeight);
        } else if (getAnimation() != null && !getAnimation().hasEnded()) {
            /*
             * An animation is still running, so hide the header directly.
             */
        	setHeaderPadding(-header.getHeight());
        } else {
            bounceBackHeader();
        }

    }

    /**
     * Sets the header padding.
     * 
     * @param bottom
     *            Top margin to apply to the header view.
     */
    private void setHeaderPadding(int bottom) {
        // Each header move in this class goes through here, keeping headerPadding equal to the
        // header's top margin: minus the header height hides it, 0 shows it fully, positive values
        // push it lower. The content height is cached while the header container still has zero
        // height.
        if(headerContainer.getHeight()==0)
        	scrollableViewHeight = mScrollableView.getHeight();
        headerPadding = bottom;
        MarginLayoutParams mlp = (MarginLayoutParams) header.getLayoutParams();
        mlp.setMargins(0, bottom, 0, 0);
        header.setLayoutParams(mlp);
    }

    /**
     * Has no effect; kept for callers that set the 'last updated' text.
     * 
     * @param lastUpdated
     *            Text to display
     */
    public void setLastUpdated(CharSequence lastUpdated) {
    }

    /**
     * Register a callback to be invoked when this view is pulled down.
     * 
     * @param onRefreshListener
     *            PullToRefreshListener to get the callback.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Sets REFRESHING directly rather than through setState, so the listener is not called and the
     * frame animation is not started; it only scrolls this view to its origin and shows the header
     * fully.
     */
    public void setRefreshing() {
        state = State.REFRESHING;
        scrollTo(0, 0);
        setUiRefreshing();
        setHeaderPadding(0);
    }
    
    private void setUiRefreshing() {
    }

    /**
     * Helper for changing the state and executing the necessary UI changes for
     * each state.
     * 
     * @param state
     *            State to change to
     */
    private void setState(State state) {
        this.state = state;
        switch (state) {
            // Both non-refreshing states show the still image and stop the frame animation.
            case PULL_TO_REFRESH:
            	mImageView.setVisibility(View.VISIBLE);
            	mGifView.setVisibility(View.GONE);
            	if(mGifAnimation.isRunning()) mGifAnimation.stop();
                break;
            case RELEASE_TO_REFRESH:
            	mImageView.setVisibility(View.VISIBLE);
            	mGifView.setVisibility(View.GONE);
            	if(mGifAnimation.isRunning()) mGifAnimation.stop();
                break;
            // The listener is called synchronously, after the header is pinned at margin 0 and the
            // animation has started.
            case REFRESHING:
            	
            	setHeaderPadding(0);
            	mImageView.setVisibility(View.GONE);
            	mGifView.setVisibility(View.VISIBLE);
            	mGifAnimation.start();
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                
                break;
            default:
                break;
        }
    }

    // ===========================================================
    // Inner Classes
    // ===========================================================

    /**
     * Interface definition for a callback to be invoked when content is pulled
     * down.
     */
    public interface OnRefreshListener {
        /**
         * Called when the content view is pulled down.
         */
        public void onRefresh();
    }

    /**
     * Field initialisers run before the constructor body, so startPadding is the margin when the
     * animation is created and yTranslate becomes the distance to the target. With margin 50 and
     * target -200, yTranslate is -250 and at time 0.5 the margin is 50 - 125 = -75; the overshoot
     * interpolator pushes time past 1, so the margin briefly goes beyond the target.
     */
    private class BounceAnimation extends Animation {
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
        int startPadding = layout.topMargin;
        int yTranslate;

        public BounceAnimation(int yTranslate) {
            this.yTranslate = yTranslate - startPadding;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            PullToRefreshWrap.this.setHeaderPadding((int) (startPadding + yTranslate * interpolatedTime));
            super.applyTransformation(interpolatedTime, t);
        }

    }

	private void init(){
		
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	
		headerContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, null);
		header = (RelativeLayout) headerContainer.findViewById(R.id.pull_to_refresh_header);
		// Kept invisible until isScrollViewReachTop first reports the content at its top.
		header.setVisibility(View.INVISIBLE);
		mImageView = (RatioImageView) headerContainer.findViewById(R.id.pull_to_refresh_image);
		
		mGifView = (ImageView) headerContainer.findViewById(R.id.pull_to_refresh_gifview);
		mGifView.setBackgroundResource(R.drawable.refresh_gif);
		// The background set just above is cast here, so that drawable must be an
		// AnimationDrawable.
		mGifAnimation = (AnimationDrawable) mGifView.getBackground();
		// Called only after both image views and the frame animation are assigned, since setState
		// uses all three.
		setState(State.PULL_TO_REFRESH);
		
		ViewTreeObserver vto = header.getViewTreeObserver();
        // The header has no size yet; the listener measures it after the first layout and parks it
        // out of sight.
        vto.addOnGlobalLayoutListener(new PTROnGlobalLayoutListener());
       
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
         
	};
	
	@Override
	public void addView(View child) {
		  super.addView(child);
	}
	
	/**
	 * The container's top padding, between 0 and this height, tracks how much of the floating view
	 * shows; starting at the full height places the content below it.
	 */
	public void setFloatingView(View view,int viewHeight){
		this.floatingView = view;
		floatingViewHeight = viewHeight;
		headerContainer.setPadding(0, floatingViewHeight, 0, 0);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a locked refresh runs, no pull handling happens and the event is not dispatched to
		// the children.
		if(lockScrollWhileRefreshing && state == State.REFRESHING){
			return super.onInterceptTouchEvent(ev);
		}
		
		// The detector is fed only when a floating view exists, which is why onFling uses it
		// without a null check.
		if(floatingView != null){
			gestureDetector.onTouchEvent(ev);
		}
		
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
    
        	// Each gesture starts with children receiving events; previousY of -1 means the drag
        	// cannot pull the header until the content reaches its top.
        	mScrollingList = true;
        	if(isScrollViewReachTop()){
        		previousY = ev.getY();
        	}else{
        		previousY = -1;
        	}
             
        	firstY = ev.getY();
        	firstX = ev.getX();  
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
  
        	 
        	// && binds tighter than ||, so this branch is always taken while children receive
        	// events, otherwise only when a pull was tracked and the content is at its top or past
        	// the release point. Releasing past the threshold starts the refresh; releasing short
        	// of it bounces the header back.
        	if (previousY != -1  && (state == State.RELEASE_TO_REFRESH || isScrollViewReachTop()) || mScrollingList) {
                
        		switch (state) {
                    case RELEASE_TO_REFRESH:
                        setState(State.REFRESHING);
                        break;
                    case PULL_TO_REFRESH:
                        resetHeader();
                        break;
                    default:
                        break;
                }
        		
            }
       	 	break;
        case MotionEvent.ACTION_MOVE:
         
        	if (previousY != -1 ) {
        		final float y = ev.getY();
	            float diff = y - previousY;
	            
	            // With the header fully hidden, a sideways move beyond twice the touch slop hands
	            // the gesture back to the children.
	            if(headerPadding == -header.getHeight() && Math.abs(ev.getX() - firstX) >  mTouchSlop * 2 ){
	           	 
	           	 mScrollingList = true;
	           	 break;
	            }
	            
	            // previousY is not advanced for moves inside the slop, so the first real move
	            // includes that distance.
	            if(Math.abs(y - firstY) < mTouchSlop){
	           	 break;
	            } 
        		
	            int topPad = headerContainer.getPaddingTop();
	            
	          // The floating view moves only while the header is fully hidden, and not when
	          // dragging down with it fully shown or up with it fully hidden. Its top margin
	          // follows the padding: with height 100 and padding 60 the margin is -40, so 60 px of
	          // it show.
	          if(floatingView != null && headerPadding == -header.getHeight() && 
	        		  !(diff > 0 && topPad == floatingViewHeight) && 
	        		  !(topPad == 0 && diff < 0)){
	        	  
	        	  
	        	  topPad = (int) (topPad + diff);
	        	  topPad = Math.max(0, topPad);
	        	  topPad = Math.min(floatingViewHeight, topPad);
	        	  headerContainer.setPadding(0, topPad,0,0);
	        	  MarginLayoutParams layout = (MarginLayoutParams)floatingView.getLayoutParams();
	        	  mScrollingList = false;
	        	  previousY = y;
	        	  floatingView.setVisibility(View.VISIBLE);
	        	  // When the floating view already sits at margin 0 and the finger moves down, its
	        	  // margin stays 0, so it appears whole while only the padding grows.
	        	  if(layout.topMargin != 0 || diff <= 0){
		        	  layout.topMargin = -floatingViewHeight + topPad;
		        	  floatingView.setLayoutParams(layout);
	        	  }
	        	  
	          }else{ 
	            
	            int newHeaderPadding = 0;
        		
	            // Apply resistance when pulling down
	            if (diff > 0) {
	            	diff = diff / PULL_RESISTANCE;
	            } 
            	
	            previousY = y;
	            // The margin cannot drop below minus the header height, so pushing up never hides
	            // the header further than fully hidden.
	            newHeaderPadding = Math.max(headerPadding + Math.round(diff), -header.getHeight());
	            Log.i(TAG, "header.getHeight="+header.getHeight()
	            		+"   headerPadding="+headerPadding);
	            
	           
	            // Without the scroll lock, a drag during a refresh can hide the header but never
	            // push it below its fully shown position.
	            if (!lockScrollWhileRefreshing && state == State.REFRESHING && newHeaderPadding > 0) {
	                    newHeaderPadding = 0;
	            }
	            setHeaderPadding(newHeaderPadding);
	            
	            Log.i(TAG, "newHeaderPadding="+newHeaderPadding);
	            
	            updateheaderView(headerPadding);
	            
	            // The state flips when the margin crosses 0, that is, once the whole header has
	            // been pulled into view.
	            if (state == State.PULL_TO_REFRESH && headerPadding > 0) {
                        setState(State.RELEASE_TO_REFRESH);
                        
                } else if (state == State.RELEASE_TO_REFRESH
                        && headerPadding < 0) {
                    setState(State.PULL_TO_REFRESH);
                }
	            
	            // Children get events again only when both the header and the floating view are
	            // fully hidden; tracking then stops until the content is back at its top.
	            mScrollingList = headerPadding == -header.getHeight() && headerContainer.getPaddingTop()==0;
                  
                if(mScrollingList ){
                	
         		  	previousY = -1; 
                }
			 }
       	  	}else{
       	  
       	  		// Resumes pulling mid-gesture once the content has scrolled back to its top.
       	  		if(isScrollViewReachTop()){
       	  			previousY = ev.getY();
       	  		}
       	  
       	  	}
        	
            break;
        default:
            break;
        }
		 
        // While this view consumes the drag, children receive nothing and a pressed child is
        // cleared so it does not stay highlighted.
        if (!mScrollingList) {
            PullToRefreshWrap.clearPressedState(this);
            return false;
        }
        
		 return super.dispatchTouchEvent(ev);
	}

	private void updateheaderView(int newPadding) {
	
		if(state == State.PULL_TO_REFRESH && newPadding < 0){
			// The image grows as the header is revealed: with a measured height of 200, a margin
			// of -50 gives scale 0.75 and -200 gives 0. It changes only in PULL_TO_REFRESH with a
			// negative margin.
			float scale = (1.0f - Math.abs(newPadding) * 1.0f / measuredHeaderHeight );
			Log.i(TAG, "scale="+scale);
			mImageView.setScaleX(scale);
			mImageView.setScaleY(scale);
		}
		
	}

	/**
	 * Produces the same end state the drag code treats as fully shown: margin 0 and padding equal
	 * to the floating view's height.
	 */
	public void showFloatingView() {

		if(floatingView != null){
			MarginLayoutParams layout = (MarginLayoutParams)floatingView.getLayoutParams();
      	  	layout.topMargin = 0;
      	  	floatingView.setLayoutParams(layout);
      	  	floatingView.setVisibility(View.VISIBLE);
      	  	headerContainer.setPadding(0, floatingViewHeight, 0, 0);
		}
		 
	}

	GestureDetector gestureDetector;
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocities are in pixels per second: an upward fling faster than 1200 hides the
			// floating view and removes the padding, a downward one as fast shows it. Returning
			// false leaves the event unconsumed.
			if (velocityY < -1200) {
            	floatingView.setVisibility(View.GONE);
            	headerContainer.setPadding(0, 0, 0, 0);
            }
            
            if(velocityY > 1200){
            	showFloatingView();
            }
            
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	
	/**
	 * Searches depth first and clears only the first pressed view it finds, returning true; if the
	 * given group is pressed itself, its children are not examined. Returns false when nothing in
	 * the tree is pressed.
	 */
	private static boolean clearPressedState(ViewGroup parent)
    {
        if (!parent.isPressed()) {
        	
        	int count = parent.getChildCount();
            for (int index = 0; index < count; index++) {
                View v = parent.getChildAt(index);
                if (v.isPressed()) {
                	v.setPressed(false);
                	return true;
                }else if (v instanceof ViewGroup) {
                	ViewGroup vg = (ViewGroup) v;
                	if(clearPressedState(vg))
                		return true;
                }
            }	
            
           return false;
           
        }
    
        parent.setPressed(false);
        return true;
    } 

}
