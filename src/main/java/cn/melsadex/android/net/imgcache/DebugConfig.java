/*
 * Global flag that turns on ImageCache disk-hit logging and ImageWorker fetch logging.
 */
package cn.melsadex.android.net.imgcache;

/**
 * 图片缓存库的调试开关: 打开后输出缓存命中与下载日志。
 */
public final class DebugConfig {
	public static boolean enabled = false;
}
