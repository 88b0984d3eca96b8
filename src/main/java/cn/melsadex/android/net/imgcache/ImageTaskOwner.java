package cn.melsadex.android.net.imgcache;

/**
 * 图片任务的所属者(例如一个界面)。所属者销毁后, 其任务取到的图片不再放到视图上。
 */
public interface ImageTaskOwner {

	/** 所属者是否已销毁 */
	public boolean isTaskOwnerDestroyed();
}
