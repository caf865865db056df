/*
 * Pages one FameGridFragment per tab title, creating each one from its index. setValue supplies
 * the titles, and those titles also set the page count.
 */
package com.dravitix.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.dravitix.player.fragment.FameGridFragment;

public class FameFragmentAdapter extends FragmentStatePagerAdapter {
	String[] title = null;

	public FameFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int arg0) {
		return FameGridFragment.newInstance(arg0);
	}

	@Override
	public int getCount() {
		return title == null ? 0 : title.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}

	/**
	 * POSITION_NONE makes the pager drop and recreate every page on each data change, so new
	 * titles take effect.
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	public void setValue(String[] tabs) {
		title = tabs;
	}

}
