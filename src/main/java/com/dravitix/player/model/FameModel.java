/*
 * Holds one ranking entry as plain fields with getters and setters; nothing is validated or
 * derived, so each value is exactly what the last setter stored, and unset fields stay null or 0.
 */
package com.dravitix.player.model;

/**
 * A member in the fame ranking, with its like and dislike counts.
 */
public class FameModel {
	private String memberid;
	private String nick;
	private String headface;
	private String age;
	/**
	 * gender is an int here while UserInfo keeps gender as a String, so moving a value between the
	 * two needs a conversion.
	 */
	private int gender;
	/**
	 * Both counts are kept as text; parse them before comparing or adding, since in string order
	 * "9" sorts after "10".
	 */
	private String bylike;
	private String dislike;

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBylike() {
		return bylike;
	}

	public void setBylike(String bylike) {
		this.bylike = bylike;
	}

	public String getDislike() {
		return dislike;
	}

	public void setDislike(String dislike) {
		this.dislike = dislike;
	}
}
