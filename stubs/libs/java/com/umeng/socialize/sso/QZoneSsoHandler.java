package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the Umeng QQ (QZone) sign-in handler, written from this app's calls.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5657);
	}
}
