package com.dravitix.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravitix.player.BaleApplication;

/**
 * The device's connection state.
 */
public class NetStateUtils {

	/** True when a network is connected. */
	public static boolean checkNetwork() {
		return getNetType() != Constants.NET_TYPE_NONE;
	}

	/** ConnectivityManager.TYPE_* of the connected network, or Constants.NET_TYPE_NONE. */
	public static int getNetType() {
		ConnectivityManager manager = (ConnectivityManager) BaleApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; a network that is still connecting also counts as none.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Constants.NET_TYPE_NONE;
		}
		return info.getType();
	}
}
