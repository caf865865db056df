package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent, written from this app's calls. Nothing is counted or
 * sent: the analytics service is not rebuilt here.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
