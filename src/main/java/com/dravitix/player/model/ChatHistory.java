/*
 * Mutable holder for one row of the conversation list, filled field by field through setters; it
 * does no parsing or checking itself.
 */
package com.dravitix.player.model;

/**
 * One conversation in the chat history list: the friend (toid), the local conversation key and
 * its unread count.
 */
public class ChatHistory {
	private String key;
	private String toid;
	private String userid;
	private String nick;
	private String image;
	/**
	 * unread is a plain int counter that reads 0 until a setter fills it.
	 */
	private int unread;
	/**
	 * createtime is a long rather than text, so rows can be compared or sorted by it without
	 * parsing.
	 */
	private long createtime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
