/*
 * Shows a full-screen overlay animation of a captured screen bitmap and writes that bitmap to a
 * PNG file on a background thread. The constructor inflates the overlay layout, builds
 * system-alert window parameters, reads the display metrics and preloads the shutter sound.
 * takeScreenshot stores the bitmap and file name, starts the save worker, then calls
 * startAnimation. startAnimation adds the layout to the window and plays a drop-in animator
 * followed by a drop-out animator; when the set ends, the layout is removed and the bitmap
 * reference is cleared. The worker reports a finished save by sending message 0 to mHandler, which
 * shows a toast on the thread that built the handler.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.yixing.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏动画类。
 */
@SuppressWarnings("deprecation")
public class ScreenShotAnimation {

	private static final String TAG = "ScreenShotAnimation";

	/**
	 * Base thumbnail scale; every other scale limit is derived by subtracting from it: the drop-in
	 * minimum is 1 - 0.275 = 0.725, the slow drop-out minimum is 1 - 0.55 = 0.45 and the fast
	 * drop-out minimum is 1 - 0.4 = 0.6.
	 */
	private static final float SCREENSHOT_SCALE = 1f;

	private static final int SCREENSHOT_FAST_DROP_OUT_DURATION = 320;
	private static final float SCREENSHOT_FAST_DROP_OUT_MIN_SCALE = SCREENSHOT_SCALE
			- 0.4f;

	/**
	 * Divided by the 430 ms drop-in duration, this gives the fraction of drop-in progress at which
	 * the flash peaks: 130 / 430 ≈ 0.302. Doubling it gives the whole flash span, ≈ 0.605.
	 */
	private static final int SCREENSHOT_FLASH_TO_PEAK_DURATION = 130;
	private static final int SCREENSHOT_DROP_IN_DURATION = 430;
	private static final int SCREENSHOT_DROP_OUT_DURATION = 430;
	/**
	 * In the slow drop-out, scale and fade finish at 370 / 430 ≈ 0.86 of the animator's progress,
	 * and then hold.
	 */
	private static final int SCREENSHOT_DROP_OUT_SCALE_DURATION = 370;
	/**
	 * Start delay of the drop-out animator, so the shrunken thumbnail rests for 500 ms between the
	 * two phases of the sequential set.
	 */
	private static final int SCREENSHOT_DROP_OUT_DELAY = 500;
	private static final float SCREENSHOT_DROP_IN_MIN_SCALE = SCREENSHOT_SCALE
			- 0.275f;
	private static final float SCREENSHOT_DROP_OUT_MIN_SCALE = SCREENSHOT_SCALE
			- 0.55f;
	private static final float SCREENSHOT_DROP_OUT_MIN_SCALE_OFFSET = 0;

	/**
	 * Peak alpha of the dimming background; both phases multiply a 0..1 progress value by it.
	 */
	private static final float BACKGROUND_ALPHA = 0.5f;

    private final Context mContext;
    /**
     * Path the save worker writes to; it is replaced on every takeScreenshot call.
     */
    private String screenFileName;
    
    private Handler mHandler = null;

	private ImageView mBackgroundView;
	private ImageView mScreenshotView;
	private ImageView mScreenshotFlash;

	private View mScreenshotLayout;

	private AnimatorSet mScreenshotAnimation;

	private float mBgPadding;
	/**
	 * Background padding as a fraction of screen width, added to the scale so the thumbnail starts
	 * larger by the padding; for example, 20 px padding on a 1080 px wide screen gives ≈ 0.0185.
	 */
	private float mBgPaddingScale;

	private MediaActionSound mCameraSound;

	/** 屏幕截图 */
	private Bitmap mScreenBitmap;

	@SuppressLint("InflateParams")
	public ScreenShotAnimation(Context context) {
		Resources r = context.getResources();
		this.mContext = context;
		// Message what 0 carries the saved path in obj; other values only get the default
		// handling.
		mHandler = new Handler() {
		    public void handleMessage(Message msg) {
		       if(msg.what == 0){
		    	   Toast.makeText(mContext, "成功保存："+msg.obj, Toast.LENGTH_SHORT).show();
		       }
		       super.handleMessage(msg);
		    }
		};
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mScreenshotLayout = layoutInflater.inflate(
				R.layout.global_screen_shot, null);
		mBackgroundView = (ImageView) mScreenshotLayout
				.findViewById(R.id.global_screenshot_background);
		mScreenshotView = (ImageView) mScreenshotLayout
				.findViewById(R.id.global_screenshot);
		mScreenshotFlash = (ImageView) mScreenshotLayout
				.findViewById(R.id.global_screenshot_flash);

		// Focusable so the requestFocus call in startAnimation can take focus; the touch listener
		// returns false, so it never consumes touches.
		mScreenshotLayout.setFocusable(true);
		mScreenshotLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Full-screen translucent window of type TYPE_SYSTEM_ALERT, shown even over the lock
		// screen; adding it needs the platform's overlay permission.
		mWindowLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				PixelFormat.TRANSLUCENT);
		mWindowLayoutParams.setTitle("ScreenshotAnimation");

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);

		mBgPadding = (float) r
				.getDimensionPixelSize(R.dimen.global_screenshot_bg_padding);
		mBgPaddingScale = mBgPadding / mDisplayMetrics.widthPixels;

		// The shutter sound is loaded once here, so the play call in startAnimation can use it.
		mCameraSound = new MediaActionSound();
		mCameraSound.load(MediaActionSound.SHUTTER_CLICK);
	}

	/**
	 * 截屏。
	 */
	public void takeScreenshot(Bitmap bitmap, String fname,
			boolean statusBarVisible, boolean navBarVisible) {
		
		// Both fields are overwritten on every call, so a new call replaces the bitmap the overlay
		// shows.
		mScreenBitmap = bitmap;
		screenFileName = fname;
		
		// 如果截屏的时候发生错误
		if (mScreenBitmap == null) {
			// A null bitmap only shows the failure toast; no file is written and no animation
			// runs.
			notifyScreenshotError(mContext);
		} else {
			// 截屏图片不带透明通道，禁用透明通道。
			mScreenBitmap.setHasAlpha(false);
			mScreenBitmap.prepareToDraw();

			// The worker takes mScreenBitmap and screenFileName as they are at this call.
			saveScreenshotInNewWorker();
			
			// Uses the display size read in the constructor; the metrics are not read again here.
			startAnimation(mDisplayMetrics.widthPixels,
					mDisplayMetrics.heightPixels, statusBarVisible, navBarVisible);
		}

	}

	private Display mDisplay;
	private DisplayMetrics mDisplayMetrics;
	private WindowManager.LayoutParams mWindowLayoutParams;
	private WindowManager mWindowManager;

	/**
	 * 开始动画。
	 */
	private void startAnimation(int w, int h, boolean statusBarVisible,
			boolean navBarVisible) {

		mScreenshotView.setImageBitmap(mScreenBitmap);
		mScreenshotLayout.requestFocus();

		// 先取消可能执行的上一次的动画。
		if (mScreenshotAnimation != null) {
			// end() completes any previous set, and its end listener removes the layout from the
			// window before its listeners are dropped, so the addView below does not meet a view
			// that is still attached.
			mScreenshotAnimation.end();
			mScreenshotAnimation.removeAllListeners();
		}

		mWindowManager.addView(mScreenshotLayout, mWindowLayoutParams);
		ValueAnimator screenshotDropInAnim = createScreenshotDropInAnimation();
		ValueAnimator screenshotFadeOutAnim = createScreenshotDropOutAnimation(
				w, h, statusBarVisible, navBarVisible);
		mScreenshotAnimation = new AnimatorSet();
		// Drop-in runs first; drop-out then waits its own 500 ms start delay before it moves.
		mScreenshotAnimation.playSequentially(screenshotDropInAnim,
				screenshotFadeOutAnim);
		mScreenshotAnimation.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				// Undoes the addView in startAnimation; only the field reference is cleared, and
				// the save worker keeps its own local reference.
				mWindowManager.removeView(mScreenshotLayout);

				// 释放截图引用
				mScreenBitmap = null;
				mScreenshotView.setImageBitmap(null);
			}
		});
		// Deferred until the layout has been attached. A hardware layer is built before start so
		// scale and alpha changes draw from it; the drop-out end listener switches it back to
		// LAYER_TYPE_NONE.
		mScreenshotLayout.post(new Runnable() {
			@Override
			public void run() {
				mCameraSound.play(MediaActionSound.SHUTTER_CLICK);
				// 使用硬件层绘制动画
				mScreenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				mScreenshotView.buildLayer();
				mScreenshotAnimation.start();
			}
		});
	}

	/**
	 * 创建截屏开始时的动画。
	 */
	private ValueAnimator createScreenshotDropInAnimation() {
		// With 130 / 430, flashPeakDurationPct ≈ 0.302, flashDurationPct ≈ 0.605 and
		// scaleDurationPct ≈ 0.395.
		final float flashPeakDurationPct = ((float) (SCREENSHOT_FLASH_TO_PEAK_DURATION) / SCREENSHOT_DROP_IN_DURATION);
		final float flashDurationPct = 2f * flashPeakDurationPct;
		final Interpolator flashAlphaInterpolator = new Interpolator() {
			@Override
			public float getInterpolation(float x) {
				// Flash the flash view in and out quickly
				if (x <= flashDurationPct) {
					// Half a sine wave over [0, flashDurationPct]: 0 at the start, 1 at x ≈ 0.302,
					// 0 again at ≈ 0.605, and 0 after that.
					return (float) Math.sin(Math.PI * (x / flashDurationPct));
				}
				return 0;
			}
		};
		final float scaleDurationPct = (1f - flashDurationPct);
		final Interpolator scaleInterpolator = new Interpolator() {
			@Override
			public float getInterpolation(float x) {
				// Holds the scale until the flash peak; from the end of the flash the formula maps
				// x = 0.605..1 onto 0..1.
				if (x < flashPeakDurationPct) {
					// 在缩放之前闪光一下。
					return 0f;
				}
				return (x - flashDurationPct) / scaleDurationPct;
			}
		};

		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(SCREENSHOT_DROP_IN_DURATION);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// 设置缩略图背景。
				mBackgroundView.setAlpha(0f);
				mBackgroundView.setVisibility(View.VISIBLE);

				// 设置缩略图。
				mScreenshotView.setAlpha(0f);
				mScreenshotView.setTranslationX(0f);
				mScreenshotView.setTranslationY(0f);
				// Starts at 1 + mBgPaddingScale, the same scale the update listener uses at t = 0.
				mScreenshotView.setScaleX(SCREENSHOT_SCALE + mBgPaddingScale);
				mScreenshotView.setScaleY(SCREENSHOT_SCALE + mBgPaddingScale);
				mScreenshotView.setVisibility(View.VISIBLE);

				// 设置动画flash。
				mScreenshotFlash.setAlpha(0f);
				mScreenshotFlash.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 设置动画flash。
				mScreenshotFlash.setVisibility(View.GONE);
			}
		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				// Scale falls from 1 + pad to 1 + pad - 0.275; with pad ≈ 0.0185 that is 1.0185
				// down to ≈ 0.744.
				final float scaleT = (SCREENSHOT_SCALE + mBgPaddingScale)
						- scaleInterpolator.getInterpolation(t)
						* (SCREENSHOT_SCALE - SCREENSHOT_DROP_IN_MIN_SCALE);

				// 设置缩略图背景。
				mBackgroundView.setAlpha(BACKGROUND_ALPHA
						* scaleInterpolator.getInterpolation(t));

				// 设置缩略图。
				mScreenshotView.setAlpha(t);
				mScreenshotView.setScaleX(scaleT);
				mScreenshotView.setScaleY(scaleT);

				// 设置动画flash。
				mScreenshotFlash.setAlpha(flashAlphaInterpolator
						.getInterpolation(t));
			}
		});
		return anim;
	}

	/**
	 * 创建截屏结束时的动画。
	 */
	private ValueAnimator createScreenshotDropOutAnimation(int w, int h,
			boolean statusBarVisible, boolean navBarVisible) {
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		// The start delay holds the thumbnail still after drop-in; the set's end listener runs
		// after this animator's own end listener.
		anim.setStartDelay(SCREENSHOT_DROP_OUT_DELAY);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hides both views and drops the hardware layer built in startAnimation before the
				// window is removed.
				mBackgroundView.setVisibility(View.GONE);
				mScreenshotView.setVisibility(View.GONE);
				mScreenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});

		// If either bar is hidden, a 320 ms shrink-and-fade runs in place. The thumbnail moves
		// toward the corner only when both bars are visible.
		if (!statusBarVisible || !navBarVisible) {
			// 状态栏或者导航栏不可见。
			anim.setDuration(SCREENSHOT_FAST_DROP_OUT_DURATION);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float t = (Float) animation.getAnimatedValue();
					// Linear scale from 0.725 + pad down to 0.6 + pad while alpha falls from 1 to
					// 0.
					float scaleT = (SCREENSHOT_DROP_IN_MIN_SCALE + mBgPaddingScale)
							- t
							* (SCREENSHOT_DROP_IN_MIN_SCALE - SCREENSHOT_FAST_DROP_OUT_MIN_SCALE);

					// 设置缩略图背景。
					mBackgroundView.setAlpha((1f - t) * BACKGROUND_ALPHA);

					// 设置缩略图。
					mScreenshotView.setAlpha(1f - t);
					mScreenshotView.setScaleX(scaleT);
					mScreenshotView.setScaleY(scaleT);
				}
			});
		}
		// 状态栏或者导航栏可见。
		else {
			final Interpolator scaleInterpolator = new Interpolator() {
				@Override
				public float getInterpolation(float x) {
					// Quadratic ease-out over the first ≈ 0.86 of progress, then 1; for example, x
					// = 0.43 gives 1 - (1 - 0.5)^2 = 0.75.
					if (x < SCREENSHOT_DROP_OUT_SCALE_DURATION
							/ (float) SCREENSHOT_DROP_OUT_DURATION) {
						return (float) (1.0 - Math.pow(1f - x / (SCREENSHOT_DROP_OUT_SCALE_DURATION
								/ (float) SCREENSHOT_DROP_OUT_DURATION), 2.0));
					}

					return 1f;
				}
			};

			// 计算需要动画的对象移动的终点坐标。
			float halfScreenWidth = (w - 2 * mBgPadding) / 2f;
			float halfScreenHeight = (h - 2 * mBgPadding) / 2f;
			// Each axis ends at -half + 0.45 × half = -0.55 × half; with w = 1080 and 20 px
			// padding, half = 520, so x ends at -286.
			final PointF finalPos = new PointF(
					(-halfScreenWidth + (SCREENSHOT_DROP_OUT_MIN_SCALE
							* halfScreenWidth - SCREENSHOT_DROP_OUT_MIN_SCALE_OFFSET)),
					(-halfScreenHeight + (SCREENSHOT_DROP_OUT_MIN_SCALE
							* halfScreenHeight - SCREENSHOT_DROP_OUT_MIN_SCALE_OFFSET)));

			anim.setDuration(SCREENSHOT_DROP_OUT_DURATION);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float t = (Float) animation.getAnimatedValue();
					// Eased scale from 0.725 + pad down to 0.45 + pad, reached at ≈ 0.86 of
					// progress.
					float scaleT = (SCREENSHOT_DROP_IN_MIN_SCALE + mBgPaddingScale)
							- scaleInterpolator.getInterpolation(t)
							* (SCREENSHOT_DROP_IN_MIN_SCALE - SCREENSHOT_DROP_OUT_MIN_SCALE);

					// 设置缩略图背景。
					mBackgroundView.setAlpha((1f - t) * BACKGROUND_ALPHA);

					// 设置缩略图。
					mScreenshotView
							.setAlpha(1f - scaleInterpolator.getInterpolation(t));
					mScreenshotView.setScaleX(scaleT);
					mScreenshotView.setScaleY(scaleT);
					// Translation is linear in t while alpha follows the eased curve, so the
					// thumbnail is fully faded at ≈ 0.86 of progress but keeps moving until t = 1.
					mScreenshotView.setTranslationX(finalPos.x * t);
					mScreenshotView.setTranslationY(finalPos.y * t);
				}
			});
		}

		return anim;
	}

	/**
	 * 截屏错误时的通知。
	 */
	private void notifyScreenshotError(Context context) {
		Toast.makeText(context, "截屏失败", Toast.LENGTH_SHORT).show();
	}

	private void saveScreenshotInNewWorker() {
		// Locals keep the worker's bitmap even after onAnimationEnd sets mScreenBitmap to null.
		final Bitmap bitmap = mScreenBitmap;
		final String fileName = screenFileName;
		new Thread() {
			@Override
			public void run() {
				// 已经在工作线程，请勿更新UI
				try {
				       File tempFile = new File(fileName);
				       // Creates the file only if it is absent; the stream below opens with append
				       // false, so existing content is replaced.
				       if(!tempFile.exists()){
				    	   tempFile.createNewFile();
				       }
				       FileOutputStream out = new FileOutputStream(fileName, false);
					// PNG is lossless, so compress ignores the quality value 80.
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				       out.close();
				       // Sent only after a successful close; any exception, such as a missing
				       // directory, is printed and no toast is shown.
				       mHandler.obtainMessage(0, fileName).sendToTarget();
				   } catch (Exception e) {
				       System.out.println("on Exception:"+e.getMessage());
				       
				   }
				super.run();
			}
		}.start();
	}
	
}
