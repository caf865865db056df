package com.dravitix.player.utils;

/**
 * Reads the text AliPay.pay returns, "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
	private String resultCode = "";

	public Result(String text) {
		if (text == null) {
			return;
		}
		for (String part : text.split(";")) {
			if (part.startsWith("resultStatus=")) {
				// Keeps the last resultStatus part with its braces stripped, so "{9000}" becomes
				// "9000".
				resultCode = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
	}

	/** The resultStatus code, e.g. "9000" paid, "6001" cancelled; "" if absent. */
	public String getResultCode() {
		return resultCode;
	}
}
