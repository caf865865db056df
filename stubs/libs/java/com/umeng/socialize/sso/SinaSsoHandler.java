package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng Sina Weibo sign-in handler, written from this app's calls.
 */
public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}
}
