package com.dravitix.player.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of films on the home page (banner or a labelled section); tagId is its category id.
 */
public class NewVideoInfo {
	private ArrayList<RecommendInfo> infos;
	private String tagId;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public ArrayList<RecommendInfo> getInfos() {
		return infos;
	}

	/**
	 * The parser always hands over an ArrayList.
	 */
	public void setInfos(List<RecommendInfo> infos) {
		// Any other List type fails here with ClassCastException; null passes the cast and leaves
		// infos null.
		this.infos = (ArrayList<RecommendInfo>) infos;
	}
}
