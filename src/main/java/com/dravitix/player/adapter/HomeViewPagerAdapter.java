/*
 * Supplies a ViewPager with fragments and titles from a list of HomeUI pages, falling back to tag
 * titles when no pages are set.
 */
package com.dravitix.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravitix.player.model.HomeUI;
import com.dravitix.player.model.TagsInfo;

import java.util.List;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {

	private List<TagsInfo> list;
	private List<HomeUI> mview;

	public HomeViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setValue(List<HomeUI> views) {
		this.mview = views;
	}

	public void setTagValues(List<TagsInfo> list) {
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// The index is wrapped by the list size; with 3 pages, position 4 gives page 1.
		return mview != null ? mview.get(position % mview.size()).getFragment() : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Without pages, titles come from the tag list, wrapped by its size the same way.
		return mview != null ? mview.get(position % mview.size()).getTitle() : list.get(position % list.size()).getTitle();
	}

	@Override
	public int getCount() {
		// Only pages with a fragment count: the tag list alone gives titles but no fragment to add.
		return mview != null ? mview.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells the ViewPager that every existing fragment keeps its place, so
		// notifyDataSetChanged after setValue does not replace pages already created.
		return POSITION_UNCHANGED;
	}
}
