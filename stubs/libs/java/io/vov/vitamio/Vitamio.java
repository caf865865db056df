package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio player library's set-up call, written from this app's calls. The
 * native decoder libraries are not unpacked here; there is nothing to set up, so it reports
 * success.
 */
public class Vitamio {

	public static boolean initialize(Context context, int rawId) {
		return true;
	}
}
