/*
 * Carries either a favourite row or an action reply in one flat bean, so which fields are filled
 * depends on who built it. A field left unset stays null, 0 or false, and getters and setters only
 * pass values through, with no checks.
 */
package com.dravitix.player.model;

/**
 * A favourite (film or artist), or the reply of a favorite_action call (result and message).
 * del marks the row for deletion in the list.
 */
public class FavoriteInfo {
	/**
	 * result is an int that defaults to 0, so a reply whose result was never set reads as 0 rather
	 * than as missing.
	 */
	private int result;
	private String message;
	private String id;
	private String type;
	private String contentid;
	private String userid;
	private String createtime;
	private String title;
	private String subtitle;
	private String cover;
	private String truename;
	private String avatar;
	private String email;
	/**
	 * likes, comment_number and share_number are strings, so any arithmetic, such as adding one
	 * after a like, needs parsing first, and an unset count is null rather than 0.
	 */
	private String likes;
	private String comment_number;
	private String share_number;
	/**
	 * del starts false on every new object, so a row is kept unless setDel(true) is called on it.
	 */
	private boolean del;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public String getShare_number() {
		return share_number;
	}

	public void setShare_number(String share_number) {
		this.share_number = share_number;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}
}
