/*
 * Holds one search result or stored search word as plain fields; nothing is parsed, so score, time
 * and the other values stay as the strings that were set. type is the only int field.
 */
package com.dravitix.player.model;

/**
 * A search hit, or a saved search word (title, sorid as id, type).
 */
public class SearchModel {
	/**
	 * id is a String here while type is an int.
	 */
	private String id;
	/**
	 * type defaults to 0, so an object built without setType reads 0.
	 */
	private int type;
	private String title;
	private String subTitle;
	private String description;
	private String director;
	private String star;
	/**
	 * score is text; parse it before sorting by value, since as strings "9.5" sorts after "10.0".
	 */
	private String score;
	private String thumb;
	private String time;
	private String videoUnique;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVideoUnique() {
		return videoUnique;
	}

	public void setVideoUnique(String videoUnique) {
		this.videoUnique = videoUnique;
	}
}
