/*
 * Describes one friend link and the friend's profile in a single Serializable bean, so a whole
 * object can be written and read back with Java serialization. Values are stored exactly as set,
 * with no checks.
 */
package com.dravitix.player.model;

import java.io.Serializable;

/**
 * A friend relation and the friend's member details; state 1 means online.
 */
public class FriendModel implements Serializable {
	/**
	 * With the id fixed, fields added later read back as defaults from older serialized copies,
	 * but changing a field's type makes those copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String fromid;
	private String toid;
	private String position;
	/**
	 * createtime is a long here, while FavoriteInfo and FootModel keep createtime as a String.
	 */
	private long createtime;
	private String memberid;
	private String nick;
	private String headface;
	private String nick_english;
	private String nick_shouzimu;
	/**
	 * state defaults to 0, so an object whose state was never set reads as not online under the
	 * 1-means-online rule.
	 */
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadface() {
		return headface;
	}

	public void setHeadface(String headface) {
		this.headface = headface;
	}

	public String getNick_english() {
		return nick_english;
	}

	public void setNick_english(String nick_english) {
		this.nick_english = nick_english;
	}

	public String getNick_shouzimu() {
		return nick_shouzimu;
	}

	public void setNick_shouzimu(String nick_shouzimu) {
		this.nick_shouzimu = nick_shouzimu;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
