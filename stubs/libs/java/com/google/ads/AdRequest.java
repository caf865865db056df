package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad request, written from this app's calls.
 */
public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
