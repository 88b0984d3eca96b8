/*
 * Describes one image request and puts its result on a view. The request is identified by a
 * size-prefixed cache key, and its bitmap is looked up first in an ImageCache's memory map, then
 * in its disk store. applyDrawable puts the drawable into the view slot chosen by taskType. When
 * cap insets and padding are set, it first wraps the bitmap as a nine-patch. It cross-fades only
 * when replacing a placeholder, and it rounds corners for IMAGECORNER. getViewDrawable reads the
 * same slot, and applyDrawable relies on it to decide whether to fade.
 */
package cn.melsadex.android.net.imgcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ImageDisplayTask implements ImageFetchTask
{
	private String url;
	private int width, height;
	private ImageTaskOwner owner;
	/**
	 * Set to the full url in the constructor, so the cache key varies by both url and target size.
	 */
	private String suffix;
	private ImageFetchTask.TaskType taskType = ImageFetchTask.TaskType.IMAGE;
	public Bitmap bitmap;
	private Bitmap thumbnail;
	private Rect capInsets;
	private Rect padding;
	private int cornerRadius = 10;
	/**
	 * Copied into fadeIn only when a task is constructed, so changing it later affects only tasks
	 * created afterwards.
	 */
	public static boolean defaultFadeIn = false; 
	public boolean fadeIn = defaultFadeIn;
	/**
	 * With NO_CACHE, a memory hit is still returned but evicted right after.
	 */
	public ImageFetchTask.CachePolicy cachePolicy = ImageFetchTask.CachePolicy.MEM_AND_DISK;

	public ImageDisplayTask(String url, int width, int height) {
		this.url = url;
		this.suffix = url;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public final void applyDrawable(View view, Drawable drawable) {
		Drawable fadingDrawable = null;
		// Placeholders are excluded so that only a real loaded bitmap is stretched; both capInsets
		// and padding must be non-null to build the nine-patch.
		if (drawable instanceof BitmapDrawable && 
				!(drawable instanceof ImageWorker.PlaceholderDrawable) &&
		    capInsets != null && padding != null)
		{
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			Resources res = view.getResources();
			// nine-patch chunk: header bytes, seven zero ints, x divs, y divs, colors
			ByteBuffer chunk = ByteBuffer.allocate(56).order(ByteOrder.nativeOrder());
			chunk.put((byte) 1);
			chunk.put((byte) 2);
			chunk.put((byte) 2);
			chunk.put((byte) 2);
			chunk.putInt(0);
			chunk.putInt(0);
			chunk.putInt(0);
			chunk.putInt(0);
			chunk.putInt(0);
			chunk.putInt(0);
			chunk.putInt(0);
			// The divs are written as start/end pairs measured from the left and top. For a
			// 100-wide bitmap with capInsets.left 12 and capInsets.right 10, the stretchable x
			// range is 12 to 90.
			chunk.putInt(capInsets.left);
			chunk.putInt(bm.getWidth() - capInsets.right);
			chunk.putInt(capInsets.top);
			chunk.putInt(bm.getHeight() - capInsets.bottom);
			// These two ints complete the 56 bytes: 4 header bytes + 28 for seven zero ints + 16
			// for four divs + 8 for the colors.
			chunk.putInt(1);
			chunk.putInt(1);
			drawable = new NinePatchDrawable(res, bm, chunk.array(), padding, null);
		}
		// Fades only when the slot currently holds a placeholder, so a repeated load over a real
		// image swaps instantly instead of flashing from transparent.
		if (fadeIn && 
				!(drawable instanceof ImageWorker.PlaceholderDrawable) &&
				getViewDrawable(view) instanceof ImageWorker.PlaceholderDrawable)
			fadingDrawable = new TransitionDrawable(
					new Drawable[] { new ColorDrawable(Color.TRANSPARENT), drawable });
		Drawable resultDrawable = (fadingDrawable != null) ? fadingDrawable : drawable;
		
		Bitmap temp;
		Canvas canvas;
		Paint paint;
		Rect rect;
		RectF rectF;
		
		switch (taskType) {
		// Each TEXT_ case reads the current compound drawables and replaces only its own side,
		// keeping the other three. Views that are not TextViews are left untouched.
		case TEXT_LEFT:
			if (!(view instanceof TextView))
				break;
			TextView tvleft = (TextView) view;
			Drawable[] ldsleft = tvleft.getCompoundDrawables();
			tvleft.setCompoundDrawables(resultDrawable, ldsleft[1], ldsleft[2], ldsleft[3]);
			break;
		case TEXT_TOP:
			if (!(view instanceof TextView))
				break;
			TextView tvtop = (TextView) view;
			Drawable[] ldstop = tvtop.getCompoundDrawables();
			tvtop.setCompoundDrawables(ldstop[0], resultDrawable, ldstop[2], ldstop[3]);
			break;
		case TEXT_RIGHT:
			if (!(view instanceof TextView))
				break;
			TextView tvright = (TextView) view;
			Drawable[] ldsright = tvright.getCompoundDrawables();
			tvright.setCompoundDrawables(ldsright[0], ldsright[1], resultDrawable, ldsright[3]);
			break;
		case TEXT_BOTTOM:
			if (!(view instanceof TextView))
				break;
			TextView tvbtn = (TextView) view;
			Drawable[] ldsbtn = tvbtn.getCompoundDrawables();
			tvbtn.setCompoundDrawables(ldsbtn[0], ldsbtn[1], ldsbtn[2], resultDrawable);
			break;
		case BACKGROUND:
			view.setBackgroundDrawable(resultDrawable);
			break;
		// Views that are not ImageViews get the drawable as their background instead.
		case IMAGE:
			if (view instanceof ImageView)
				((ImageView) view).setImageDrawable(resultDrawable);
			else
				view.setBackgroundDrawable(resultDrawable);
			break;
		case IMAGECORNER:
			Drawable cornerDrawable = resultDrawable;
			// Only a plain BitmapDrawable is rounded. A TransitionDrawable from fading or a
			// NinePatchDrawable fails this check and is applied without rounding.
			if (cornerDrawable != null &&
				(cornerDrawable instanceof BitmapDrawable) &&
				!(cornerDrawable instanceof ImageWorker.PlaceholderDrawable)) {
				temp = ((BitmapDrawable)cornerDrawable).getBitmap();
				if (temp != null) {
					Bitmap rounded = Bitmap.createBitmap(
							temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(rounded);
					paint = new Paint();
					rect = new Rect(0, 0, temp.getWidth(), temp.getHeight());
					rectF = new RectF(rect);
					float roundPx = cornerRadius;
					paint.setAntiAlias(true);
					// Draws an opaque rounded rectangle first. SRC_IN then keeps the source bitmap
					// only where that shape was painted, so the cornerRadius corners (10 px by
					// default) end up transparent.
					canvas.drawARGB(0, 0, 0, 0);
					paint.setColor(0xff424242);
					canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(temp, rect, rect, paint);
					temp = rounded;
				}
				cornerDrawable = new BitmapDrawable(temp);
			}
			if (view instanceof ImageView)
				((ImageView) view).setImageDrawable(cornerDrawable);
			else
				view.setBackgroundDrawable(cornerDrawable);
			break;
		default:
			break; 
		}
		
		// Starts the 500 ms fade only after the drawable has been handed to the view.
		if (fadingDrawable != null)
			((TransitionDrawable) fadingDrawable).startTransition(500);
	}
	
	/**
	 * Mirrors the slot choice in applyDrawable. It returns null for TEXT_ types on views that are
	 * not TextViews, and for any unhandled type.
	 */
	@Override
	public final Drawable getViewDrawable(View view) {
		switch (taskType) {
		case TEXT_LEFT:
			if (view instanceof TextView) {
				Drawable[] ldsbtn = ((TextView) view).getCompoundDrawables();
				return ldsbtn[0];
			}
			break;
		case TEXT_TOP:
			if (view instanceof TextView) {
				Drawable[] ldsbtn = ((TextView) view).getCompoundDrawables();
				return ldsbtn[1];
			}
			break;
		case TEXT_RIGHT:
			if (view instanceof TextView) {
				Drawable[] ldsbtn = ((TextView) view).getCompoundDrawables();
				return ldsbtn[2];
			}
			break;
		case TEXT_BOTTOM:
			if (view instanceof TextView) {
				Drawable[] ldsbtn = ((TextView) view).getCompoundDrawables();
				return ldsbtn[3];
			}
			break;
		case BACKGROUND:
			return view.getBackground();
		case IMAGE:
			if (view instanceof ImageView)
				return ((ImageView) view).getDrawable();
			return view.getBackground();
		case IMAGECORNER:
			if (view instanceof ImageView)
				return ((ImageView) view).getDrawable();
			return view.getBackground();
		default:
			break; 
		}
		return null;
	}

	/**
	 * Returns null when there is no cache, no memory map or no entry for the key. A hit is wrapped
	 * in a new BitmapDrawable with the given resources.
	 */
	@Override
	public final Drawable loadMemoryDrawable(ImageCache cache, Resources res) {
		if (cache == null)
			return null;
		String key = this.getCacheKey();
		Bitmap bm = (cache.memoryCache == null) ? null 
				: cache.memoryCache.get(key);
		if (bm != null && DebugConfig.enabled)
			Log.d("ImageCache", "Memory cache hit: " + key);
		if (bm != null) {
			if (cachePolicy == CachePolicy.NO_CACHE && cache.memoryCache != null)
				cache.memoryCache.remove(this.getCacheKey());
			return new BitmapDrawable(res, bm);
		}
		return null;
	}

	/**
	 * On a disk hit, the bitmap is passed back to the cache under the same key before being
	 * wrapped, so that later lookups can be served from the memory path.
	 */
	@Override
	public final Drawable loadDiskDrawable(ImageCache cache, Resources res) {
		if (cache != null) {
			Bitmap bm = cache.getBitmapFromDiskCache(this.getCacheKey(), 0, 0);
			if (bm != null) {
				cache.addBitmapToCache(this.getCacheKey(), bm);
				return new BitmapDrawable(res, bm);
			}
		}
		return null;
	}

	/**
	 * Width, then "x", then height, then suffix: a 100 by 80 task for "a.png" yields
	 * "100x80a.png".
	 */
	@Override
	public final String getCacheKey() {
		return this.width + "x" + this.height + this.suffix;
	}

	@Override
	public final String getUrl() {
		return url;
	}
	
	@Override
	public final Bitmap getBitmap2() {
		return bitmap;
	}
	
	@Override
	public final Bitmap getThumbnail() {
		return thumbnail;
	}

	@Override
	public final ImageTaskOwner getOwner() {
		return owner;
	}

	/**
	 * Two tasks match only if both taskType and cache key match, so the same url and size aimed at
	 * different slots count as different tasks.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o instanceof ImageDisplayTask) {
			ImageDisplayTask another = (ImageDisplayTask) o;
			return 
					this.taskType == another.taskType && 
					this.getCacheKey().equals(another.getCacheKey());
		}
		return super.equals(o);
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}
	
	@Override
	public final CachePolicy getCachePolicy() {
		return cachePolicy;
	}
}
