package cn.melsadex.android.net.imgcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 一次图片加载任务: 描述要取的图片(地址、尺寸、缓存键与缓存策略)以及取到后放到视图的哪个位置。
 * ImageWorker 按任务查内存、磁盘缓存, 都未命中时再从网络获取。
 */
public interface ImageFetchTask {

	/** 图片放到视图上的位置 */
	public enum TaskType {
		/** ImageView 的图片, 其他视图的背景 */
		IMAGE,
		/** 同 IMAGE, 但图片裁成圆角 */
		IMAGECORNER,
		/** 视图背景 */
		BACKGROUND,
		/** TextView 左侧的复合图片 */
		TEXT_LEFT,
		/** TextView 上方的复合图片 */
		TEXT_TOP,
		/** TextView 右侧的复合图片 */
		TEXT_RIGHT,
		/** TextView 下方的复合图片 */
		TEXT_BOTTOM
	}

	/** 取到的图片放入哪些缓存 */
	public enum CachePolicy {
		/** 放入内存和磁盘缓存, 加载时先查内存再查磁盘 */
		MEM_AND_DISK,
		/** 只放入内存缓存, 不读写磁盘 */
		MEM_ONLY,
		/** 不缓存, 每次都从网络获取 */
		NO_CACHE
	}

	/** 把图片(或占位图)放到视图上 */
	public void applyDrawable(View view, Drawable drawable);

	/** 视图上当前处于本任务位置的图片 */
	public Drawable getViewDrawable(View view);

	/** 从内存缓存取图, 未命中返回 null */
	public Drawable loadMemoryDrawable(ImageCache cache, Resources res);

	/** 从磁盘缓存取图, 未命中返回 null; 在后台线程调用 */
	public Drawable loadDiskDrawable(ImageCache cache, Resources res);

	/** 内存和磁盘缓存中的键 */
	public String getCacheKey();

	/** 图片地址 */
	public String getUrl();

	/** 加载期间显示的图片, 可为 null */
	public Bitmap getBitmap2();

	/** 没有 getBitmap2 时加载期间显示的缩略图, 可为 null */
	public Bitmap getThumbnail();

	/** 任务所属者, 可为 null */
	public ImageTaskOwner getOwner();

	/** 解码的目标宽度, 0 表示按原图 */
	public int getWidth();

	/** 解码的目标高度, 0 表示按原图 */
	public int getHeight();

	/**
	 * Read once per load on the background thread. MEM_AND_DISK reads the disk and writes both
	 * caches, MEM_ONLY writes memory only, and NO_CACHE writes neither. The memory lookup on the
	 * main thread happens under every policy.
	 */
	public CachePolicy getCachePolicy();
}
