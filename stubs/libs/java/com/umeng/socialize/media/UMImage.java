package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share image, written from this app's calls: an image named by URL.
 */
public class UMImage implements UMediaObject {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
