package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsadex.join.homed.mobile.yixing.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh layout with the app's own header (pull_to_refresh_header1, the same one as
 * PullToRefreshWrap): the app icon grows with the pull and is replaced by the refresh_gif
 * animation while refreshing. Pages that hold horizontal ViewPagers (banners, type grids) register
 * them with setViewPager, so that a sideways swipe that starts on one of them goes to the pager
 * and is not taken as a pull.
 */
public class PtrHTFrameLayout extends PtrFrameLayout {

    private final List<ViewPager> viewPagers = new ArrayList<ViewPager>();
    private final Rect pagerRect = new Rect();

    public PtrHTFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        // The parent is given for its layout params but not attached; setHeaderView adds the
        // header.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, this, false);
        final View image = header.findViewById(R.id.pull_to_refresh_image);
        final ImageView gifView = (ImageView) header.findViewById(R.id.pull_to_refresh_gifview);
        gifView.setBackgroundResource(R.drawable.refresh_gif);
        // The cast holds because refresh_gif was set as the background just above. Every callback
        // below shares this one animation.
        final AnimationDrawable gifAnimation = (AnimationDrawable) gifView.getBackground();
        setHeaderView(header);
        addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                showImage();
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                showImage();
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                // Hidden while refreshing, so onUIPositionChange stops scaling it.
                image.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                gifAnimation.start();
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // Only stops the animation; the gif stays visible until reset or prepare brings
                // the icon back.
                gifAnimation.stop();
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                    PtrIndicator ptrIndicator) {
                if (image.getVisibility() == View.VISIBLE) {
                    // full size once the pull reaches the refresh offset
                    float scale = Math.min(1f, ptrIndicator.getCurrentPercent());
                    image.setScaleX(scale);
                    image.setScaleY(scale);
                }
            }

            private void showImage() {
                if (gifAnimation.isRunning()) {
                    gifAnimation.stop();
                }
                gifView.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Registers a horizontal pager inside the refreshed content; every registered pager is kept.
     */
    public void setViewPager(ViewPager pager) {
        // Null and duplicates are ignored, and pagers are never removed. A pager gone from screen
        // stays listed but fails isShown() below.
        if (pager != null && !viewPagers.contains(pager)) {
            viewPagers.add(pager);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Decided only on ACTION_DOWN; the choice holds for the rest of the gesture.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // decided once per gesture: sideways moves are left to the pager the finger is on
            disableWhenHorizontalMove(isOnViewPager((int) e.getRawX(), (int) e.getRawY()));
        }
        return super.dispatchTouchEvent(e);
    }

    private boolean isOnViewPager(int x, int y) {
        for (ViewPager pager : viewPagers) {
            // The rect is reused to avoid allocating on every touch. Hidden or fully clipped
            // pagers never match.
            if (pager.isShown() && pager.getGlobalVisibleRect(pagerRect) && pagerRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
