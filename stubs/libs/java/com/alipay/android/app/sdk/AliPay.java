package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay payment client, written from this app's calls. No money moves here:
 * pay answers the way the client does when the user backs out of its payment screen (6001,
 * cancelled). Only a test may turn on paid answers, through setPaidForTest; the app never calls it.
 */
public class AliPay {

	private static volatile boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Blocks like the real client and answers "resultStatus={code};memo={...};result={...}".
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test hook: makes later pay calls answer 9000 (paid), or 6001 again with false. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
