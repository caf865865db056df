package com.dravitix.player.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens: each BaseActivity adds itself when created and removes itself when it
 * finishes.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Synchronized, so two threads asking at the same time still get one instance.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removing an activity that is not in the list does nothing.
		activities.remove(activity);
	}
}
