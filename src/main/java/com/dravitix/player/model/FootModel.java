/*
 * Models one timeline entry together with its comments. The entry's own fields are plain strings
 * and ints, the comment list is attached by reference, and nothing is derived, so readers see
 * exactly what was set.
 */
package com.dravitix.player.model;

import java.util.List;

/**
 * A footprint or dynamic of a member. show marks the entry whose voice clip is playing.
 */
public class FootModel {
	private String id;
	private String memberid;
	private String type;
	private String targetid;
	/**
	 * timeline_type is an int while timeline_value and type are strings; compare each with a value
	 * of the matching type.
	 */
	private int timeline_type;
	private String timeline_value;
	private String value;
	private String needId;
	/**
	 * voiceTime is text, so parse it before using it as a number.
	 */
	private String voiceTime;
	private String filePath;
	private String createtime;
	/**
	 * Null until setCommentInfos is called, so check it before iterating.
	 */
	private List<CommentInfo> commentInfos;
	private boolean show;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTargetid() {
		return targetid;
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

	public int getTimeline_type() {
		return timeline_type;
	}

	public void setTimeline_type(int timeline_type) {
		this.timeline_type = timeline_type;
	}

	public String getTimeline_value() {
		return timeline_value;
	}

	public void setTimeline_value(String timeline_value) {
		this.timeline_value = timeline_value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNeedId() {
		return needId;
	}

	public void setNeedId(String needId) {
		this.needId = needId;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing comments through it
	 * changes this entry.
	 */
	public List<CommentInfo> getCommentInfos() {
		return commentInfos;
	}

	public void setCommentInfos(List<CommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}

	public boolean isShow() {
		return show;
	}

	/**
	 * Nothing here clears show on other entries, so whoever switches playback has to reset the
	 * previously playing entry.
	 */
	public void setShow(boolean show) {
		this.show = show;
	}
}
