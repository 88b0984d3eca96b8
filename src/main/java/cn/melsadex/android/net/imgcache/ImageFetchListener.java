/*
 * Single-method callback whose OnComplete receives an integer error code.
 */
package cn.melsadex.android.net.imgcache;

public interface ImageFetchListener {
    public void OnComplete(int errcode);
}
