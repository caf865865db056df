/*
 * Describes one side-menu entry and defines the fixed ids it can carry. menuId holds one of the
 * Menu constants, while tagId, title and imagePath are plain strings, and the class is
 * Serializable so whole entries can be copied.
 */
package com.dravitix.player.model;

import java.io.Serializable;

/**
 * An item of the side menu. menuId is one of the Menu ids.
 */
public class MenuInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0, which matches no Menu constant, so an item whose id was never set equals none
	 * of them.
	 */
	private int menuId;
	private String title;
	private String imagePath;
	private String tagId;

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	/**
	 * Menu ids. Items that come from the server are OTHER.
	 */
	public static class Menu {
		/**
		 * The ids run from 1 to 12 with no gaps or repeats; a new id must not reuse a value
		 * already taken here.
		 */
		public static final int LOGIN = 1;
		public static final int USER = 2;
		public static final int WEIBO = 3;
		public static final int BALE = 4;
		public static final int RECOMMIND = 5;
		public static final int FAME = 6;
		public static final int TOGETHOR = 7;
		public static final int BALEACTIVITY = 8;
		public static final int SETTING = 9;
		public static final int CLEAR = 10;
		public static final int UPDATE = 11;
		public static final int OTHER = 12;
	}
}
