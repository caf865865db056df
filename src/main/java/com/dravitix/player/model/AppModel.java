/*
 * Plain holder for one recommended app, with every value kept as a String behind a getter and
 * setter; it has no logic and no Parcelable support, and a new instance has every field null.
 */
package com.dravitix.player.model;

/**
 * A recommended app from the recommand_app list.
 */
public class AppModel {
	private String appid;
	private String title;
	private String cover;
	private String introduce;
	private String url;
	private String type;
	/**
	 * order is held as text and nothing here turns it into a number.
	 */
	private String order;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
