package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social error, written from this app's calls.
 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
