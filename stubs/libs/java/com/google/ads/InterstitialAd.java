package com.google.ads;

import android.app.Activity;

/**
 * Stand-in for the legacy AdMob full-screen ad, written from this app's calls. No ads are served
 * here: a load reports "no fill" to the listener if one is set, so there is never one to show.
 */
public class InterstitialAd implements Ad {

	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId, boolean shortTimeout) {
	}

	@Override
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
	}
}
