/*
 * Holds one tag's id, title, cover and description as strings with no checks; all four are null
 * until set.
 */
package com.dravitix.player.model;

/**
 * A tag of the side menu.
 */
public class TagsInfo {
	/**
	 * tagId is a String, the same type as the tagId in MenuInfo.
	 */
	private String tagId;
	private String title;
	private String cover;
	private String description;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
