/*
 * Pairs a support-library Fragment with its page title; both stay null until set.
 */
package com.dravitix.player.model;

import android.support.v4.app.Fragment;

/**
 * A home page: its fragment and its title.
 */
public class HomeUI {
	private Fragment fragment;
	private String title;

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
