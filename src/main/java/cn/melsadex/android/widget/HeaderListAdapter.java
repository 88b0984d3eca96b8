package cn.melsadex.android.widget;

/**
 * 把头部视图和适配器接成一个列表, 同 MergeAdapter。
 */
public class HeaderListAdapter extends MergeAdapter {
}
