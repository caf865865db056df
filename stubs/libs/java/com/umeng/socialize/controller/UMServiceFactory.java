package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

/**
 * Stand-in for the Umeng social service factory, written from this app's calls.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
