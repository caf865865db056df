/*
 * Keeps one member's full profile in a Serializable bean, so it can be saved or passed as a whole
 * with Java serialization. Every field goes through a plain getter and setter; no value is
 * validated, derived or copied, so the object holds exactly what the last setter stored. Most
 * values are strings, vip, identity, mSeconds and isFriend are primitives, and picArray is a list
 * of strings.
 */
package com.dravitix.player.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A member's profile. memberid "0" means nobody is logged in; mSeconds is the length of the
 * voice signature; isFriend comes from the member detail ("op.is_friend").
 */
public class UserInfo implements Serializable {
	/**
	 * With the id fixed, fields added later read back as defaults from older serialized copies,
	 * while changing a field's type makes those copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * memberid is a String, so the logged-out test has to use equals("0"); == compares references,
	 * not text.
	 */
	private String memberid;
	private String userid;
	private String type;
	private String nick;
	/**
	 * gender is a String here but an int in FameModel.
	 */
	private String gender;
	private String headface;
	private String year;
	private String xingZuo;
	private String work;
	private String hobby;
	private String sign;
	private String description;
	private String phone;
	private String location;
	private String credits;
	private String money;
	/**
	 * vip defaults to false, so a profile built without setVip reads as not VIP.
	 */
	private boolean vip;
	private String scale;
	private String scaleImage;
	private int identity;
	private String qqId;
	private String weiboId;
	private String comment_total;
	private String comment_lasttime;
	private String signVoice;
	/**
	 * Defaults to 0 when no voice signature length has been set.
	 */
	private int mSeconds;
	/**
	 * isFriend is an int rather than a boolean and defaults to 0 when it is never set.
	 */
	private int isFriend;
	private ArrayList<String> picArray;

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeadface() {
		return headface;
	}

	public void setHeadface(String headface) {
		this.headface = headface;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getXingZuo() {
		return xingZuo;
	}

	public void setXingZuo(String xingZuo) {
		this.xingZuo = xingZuo;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getScaleImage() {
		return scaleImage;
	}

	public void setScaleImage(String scaleImage) {
		this.scaleImage = scaleImage;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getQqId() {
		return qqId;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getComment_total() {
		return comment_total;
	}

	public void setComment_total(String comment_total) {
		this.comment_total = comment_total;
	}

	public String getComment_lasttime() {
		return comment_lasttime;
	}

	public void setComment_lasttime(String comment_lasttime) {
		this.comment_lasttime = comment_lasttime;
	}

	public String getSignVoice() {
		return signVoice;
	}

	public void setSignVoice(String signVoice) {
		this.signVoice = signVoice;
	}

	public int getmSeconds() {
		return mSeconds;
	}

	public void setmSeconds(int mSeconds) {
		this.mSeconds = mSeconds;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	/**
	 * Returns the stored list itself, so changes through it alter this profile; it is null until
	 * setPicArray is called.
	 */
	public ArrayList<String> getPicArray() {
		return picArray;
	}

	public void setPicArray(ArrayList<String> picArray) {
		this.picArray = picArray;
	}
}
