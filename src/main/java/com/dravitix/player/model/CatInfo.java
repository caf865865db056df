/*
 * Pairs one category id and name with the RecommendInfo items shown under it; setInfos stores the
 * caller's list by reference, so later changes to that list show through getInfos.
 */
package com.dravitix.player.model;

import java.util.List;

/**
 * A home category and its films.
 */
public class CatInfo {
	private String catid;
	private String catName;
	private List<RecommendInfo> infos;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public List<RecommendInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<RecommendInfo> infos) {
		this.infos = infos;
	}
}
