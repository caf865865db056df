package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng WeChat share content, written from this app's calls.
 */
public class WeiXinShareContent extends BaseShareContent {
}
