/*
 * Pairs an action id with its title. QuickAction shows the title as a row and passes the id to its
 * click listener.
 */
package com.dravitix.player.widget;

/**
 * QuickAction中的一项：id与标题
 */
public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
