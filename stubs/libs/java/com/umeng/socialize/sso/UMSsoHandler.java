package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng sign-in (SSO) handler, written from this app's calls. A handler is found
 * again by the request code its sign-in screen would answer on.
 */
public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * The stand-in opens no sign-in screen (doOauthVerify answers by itself), so there is no
	 * pending sign-in for an activity result to finish.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
