/*
 * Holds one card offer as stored fields with no computation; id, from and status are ints and
 * every other value is text.
 */
package com.dravitix.player.model;

/**
 * A VIP card on sale.
 */
public class PayModel {
	private int id;
	private String type;
	private String subject;
	private String desc;
	/**
	 * discount and both prices are strings, so any comparison or sum needs parsing first, and a
	 * missing value is null rather than 0.
	 */
	private String discount;
	private String oldPrice;
	private String nowPrice;
	/**
	 * from and status default to 0 when never set.
	 */
	private int from;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
