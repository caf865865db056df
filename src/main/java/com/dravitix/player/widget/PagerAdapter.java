/*
 * Supplies pages to VerticalViewPager: a count, one object per page from instantiateItem, a test
 * linking a child view to its object, and destroyItem when pages are discarded. Subclasses must
 * override instantiateItem and destroyItem, because the defaults throw.
 */
package com.dravitix.player.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * 页面适配器，供VerticalViewPager使用（与support-v4的PagerAdapter同样的约定）
 */
public abstract class PagerAdapter {

	/**
	 * These are the return values for getItemPosition: keep the page as it is, or rebuild it.
	 */
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * 创建position处的页面并加入container，返回代表该页面的对象
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		// VerticalViewPager calls this for each position from 0 to getCount() - 1 when an adapter
		// is set. The override is expected to add the page view to container.
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	/**
	 * This is called for each stored page when the pager's adapter is replaced.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	/**
	 * 数据变化时页面的新位置，POSITION_NONE表示页面需重建
	 */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}
}
