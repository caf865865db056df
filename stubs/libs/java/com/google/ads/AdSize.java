package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad sizes, written from this app's calls.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
