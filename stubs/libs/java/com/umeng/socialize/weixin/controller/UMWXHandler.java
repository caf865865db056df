package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng WeChat handler, written from this app's calls. WeChat chat and Moments
 * share one handler slot, as in the SDK.
 */
public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		super(10086);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
