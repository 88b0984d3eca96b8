package cn.melsadex.android.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * 通用pageAdapter
 */
public abstract class CommonPageAdapter<T> extends PagerAdapter
{
}
