package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng per-platform share content, written from this app's calls: text, link
 * and image for one platform.
 */
public class BaseShareContent implements UMediaObject {

	private String shareContent;
	private String targetUrl;
	private UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
