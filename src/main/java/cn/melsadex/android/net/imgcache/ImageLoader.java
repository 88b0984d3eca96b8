package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.view.View;

/**
 * 以 ImageDisplayTask 显示图片的加载器。由它建的任务按 setImageSize 给出的尺寸缩小解码,
 * 按 setFadeInTime 决定是否淡入。通过 ImageLoader2 取得或新建。
 */
public class ImageLoader extends ImageFetcher {
	private int imageSize = 0;
	/**
	 * Starts from ImageDisplayTask's default until setFadeInTime is called.
	 */
	private boolean fadeIn = ImageDisplayTask.defaultFadeIn;

	ImageLoader(Context context) {
		super(context);
	}

	/**
	 * 设置此后所建任务的解码尺寸(宽高相同, 单位像素), 0 表示按原图。
	 * 不同尺寸是不同的缓存项。
	 */
	public void setImageSize(int size) {
		this.imageSize = size;
	}

	/**
	 * 设置此后所建任务是否淡入: 大于 0 时, 图片替换占位图时淡入(时长由 ImageDisplayTask 决定),
	 * 0 时直接显示。
	 */
	public void setFadeInTime(int millis) {
		// Only on or off is kept; the number itself is never used as a duration.
		this.fadeIn = millis > 0;
	}

	/** 为地址建一个显示任务, 可先调整其缓存策略等再交给 display */
	public ImageDisplayTask createTask(String url) {
		// Square target size; 0 for both means the original size.
		ImageDisplayTask task = new ImageDisplayTask(url, imageSize, imageSize);
		task.fadeIn = fadeIn;
		return task;
	}

	/** 按任务显示图片 */
	public void display(ImageDisplayTask task, View view) {
		loadImage(task, view);
	}

	/** 把地址的图片显示到视图上 */
	public void displayImage(String url, View view) {
		display(createTask(url), view);
	}

	/** 同 displayImage */
	public void display(String url, View view) {
		displayImage(url, view);
	}

	/** 同 displayImage */
	public void load(String url, View view) {
		displayImage(url, view);
	}

	/** 同 displayImage, 使用本加载器的尺寸与淡入设置 */
	@Override
	public void loadImage(String url, View view) {
		// Overridden so the inherited String entry point also builds a display task with this
		// loader's settings.
		displayImage(url, view);
	}
}
