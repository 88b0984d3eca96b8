package cn.melsadex.android.widget;

/**
 * 把若干适配器和视图接成一个列表, 同 MergeAdapter。
 */
public class BlockListAdapter extends MergeAdapter {
}
