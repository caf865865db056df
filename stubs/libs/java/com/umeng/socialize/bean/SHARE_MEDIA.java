package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social platforms, written from this app's calls.
 */
public enum SHARE_MEDIA {
	SINA, QZONE, EMAIL, SMS, RENREN, TENCENT, DOUBAN, WEIXIN, WEIXIN_CIRCLE
}
