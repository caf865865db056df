/*
 * Mutable holder for one cached audio clip, with a getter and setter per field and no logic of its
 * own.
 */
package com.dravitix.player.model;

/**
 * A cached audio clip: one row of the audio table.
 */
public class AudioInfo {
	/**
	 * tagId, type and saveTime are ints and read 0 until set, length is a long that reads 0, and
	 * path and playUrl stay null.
	 */
	private int tagId;
	private int type;
	private long length;
	private String path;
	private int saveTime;
	private String playUrl;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(int saveTime) {
		this.saveTime = saveTime;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}
