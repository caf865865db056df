package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share media type, written from this app's calls: what
 * UMSocialService.setShareMedia takes.
 */
public interface UMediaObject {
}
