/*
 * Holds one recommended member's profile summary as strings in a Serializable bean, so whole
 * copies can be passed with Java serialization; nothing is computed or checked.
 */
package com.dravitix.player.model;

import java.io.Serializable;

/**
 * A member recommended in the meet stack.
 */
public class TuiJian implements Serializable {
	/**
	 * With the id fixed, older serialized copies stay readable after compatible changes such as
	 * adding a field.
	 */
	private static final long serialVersionUID = 1L;

	private String memberid;
	private String nick;
	private String age;
	private String headface;
	private String sign;
	/**
	 * friend_num, photos_num and share_num are text; parse them before arithmetic and expect null
	 * when unset.
	 */
	private String friend_num;
	private String photos_num;
	private String share_num;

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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeadface() {
		return headface;
	}

	public void setHeadface(String headface) {
		this.headface = headface;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getFriend_num() {
		return friend_num;
	}

	public void setFriend_num(String friend_num) {
		this.friend_num = friend_num;
	}

	public String getPhotos_num() {
		return photos_num;
	}

	public void setPhotos_num(String photos_num) {
		this.photos_num = photos_num;
	}

	public String getShare_num() {
		return share_num;
	}

	public void setShare_num(String share_num) {
		this.share_num = share_num;
	}
}
