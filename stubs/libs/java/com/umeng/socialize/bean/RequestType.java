package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social request type, written from this app's calls.
 */
public enum RequestType {
	SOCIAL
}
