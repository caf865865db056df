package com.dravitix.player.model;

/**
 * The reply of a call that only reports its outcome: result code, error number and message.
 */
public class ResultInfo {
	/**
	 * code and errorNo are 0 until set, so a reply without them reads as 0.
	 */
	private int code;
	private int errorNo;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
