package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad interface, written from this app's calls.
 */
public interface Ad {

	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);
}
