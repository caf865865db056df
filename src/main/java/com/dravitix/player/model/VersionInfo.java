/*
 * Holds the reply of a version check as plain fields; status is an int and every other value,
 * including the enforce flag, is text.
 */
package com.dravitix.player.model;

/**
 * The latest app version: status 1 means an update is offered, enforce_update "1" forces it,
 * attach is the apk URL.
 */
public class VersionInfo {
	/**
	 * status defaults to 0 when unset, which under the rule above means no update is offered.
	 */
	private int status;
	private String message;
	private String attach;
	private String channels;
	private String createtime;
	/**
	 * Test it with "1".equals(enforce_update), which returns false instead of throwing when the
	 * field is null.
	 */
	private String enforce_update;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getEnforce_update() {
		return enforce_update;
	}

	public void setEnforce_update(String enforce_update) {
		this.enforce_update = enforce_update;
	}
}
