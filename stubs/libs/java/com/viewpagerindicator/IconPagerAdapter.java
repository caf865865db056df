package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator's icon adapter, written from this app's calls: a pager adapter
 * that can name an icon for each page.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);
}
