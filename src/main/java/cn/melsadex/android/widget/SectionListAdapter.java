package cn.melsadex.android.widget;

/**
 * 把各栏目的视图和适配器接成一个列表, 同 MergeAdapter; 可交给接收 LoadingDialog 的栏目。
 */
public class SectionListAdapter extends LoadingDialog {
}
