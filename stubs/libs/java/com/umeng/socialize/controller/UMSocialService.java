package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Umeng social service, written from this app's calls. There is no QQ, Weibo
 * or WeChat here: a sign-in answers at once with this install's account on that platform (an id
 * such as "qq-..." or "sina-..." made on first use and kept), and there is no share panel.
 */
public class UMSocialService {

	/** QQ and Sina tokens last 90 days. */
	private static final String EXPIRES_IN = "7776000";

	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/**
	 * Answers like the SDK after its sign-in screen: onStart now, onComplete on the main thread
	 * with "uid" (QQ also "openid"), "access_token" and "expires_in".
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		String name = platform == SHARE_MEDIA.QZONE ? "qq" : platform.name().toLowerCase(Locale.US);
		SharedPreferences preferences = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
		String uid = preferences.getString(name, null);
		if (uid == null) {
			uid = name + "-" + UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(name, uid).commit();
		}
		final Bundle value = new Bundle();
		value.putString("uid", uid);
		if (platform == SHARE_MEDIA.QZONE) {
			value.putString("openid", uid);
		}
		value.putString("access_token", name + "-" + UUID.randomUUID().toString().replace("-", ""));
		value.putString("expires_in", EXPIRES_IN);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	/** The SDK's panel lets the user pick a platform; with none here, nothing is posted. */
	public void openShare(Activity activity, boolean forceStaySelf) {
	}
}
