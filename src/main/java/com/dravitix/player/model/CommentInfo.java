/*
 * Holds one comment, its author and addressee details, and a list of replies that are themselves
 * CommentInfo objects, so a thread can form a tree. writeToParcel packs the fields into one Bundle
 * keyed by field name, and the Parcel constructor reads the same keys back. Each reply in the list
 * parcels through this same code, so nested replies are written and read recursively. CREATOR
 * connects Android's unparcelling to that constructor.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A text or voice comment (types 2 and 4 carry a voice clip), with the members it goes from and
 * to and its replies (receiver). show marks the comment whose voice is playing. Parcels through
 * a Bundle.
 */
public class CommentInfo implements Parcelable {
	private String id;
	private String contentid;
	private String type;
	private String userid;
	private String username;
	private String avatarurl;
	/**
	 * identity is the one int field besides the flag show; it is written with putInt and read with
	 * getInt, which yields 0 when the key is absent.
	 */
	private int identity;
	private String content;
	private String voiceurl;
	private String voicetime;
	private String local;
	private String status;
	private String createtime;
	private String fromId;
	private String fromNick;
	private String fromHeader;
	private String fromGender;
	private String toId;
	private String toNick;
	private String toHeader;
	private String toGender;
	/**
	 * Replies are parcelled by recursion, one writeToParcel per element at each depth, so the list
	 * must not contain this comment or one of its ancestors, or writing would never end.
	 */
	private List<CommentInfo> receiver;
	/**
	 * Since show is never put in the Bundle, a copy rebuilt from a Parcel always starts with show
	 * false.
	 */
	private boolean show;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public String getVoicetime() {
		return voicetime;
	}

	public void setVoicetime(String voicetime) {
		this.voicetime = voicetime;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getFromHeader() {
		return fromHeader;
	}

	public void setFromHeader(String fromHeader) {
		this.fromHeader = fromHeader;
	}

	public String getFromGender() {
		return fromGender;
	}

	public void setFromGender(String fromGender) {
		this.fromGender = fromGender;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToNick() {
		return toNick;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public String getToHeader() {
		return toHeader;
	}

	public void setToHeader(String toHeader) {
		this.toHeader = toHeader;
	}

	public String getToGender() {
		return toGender;
	}

	public void setToGender(String toGender) {
		this.toGender = toGender;
	}

	public List<CommentInfo> getReceiver() {
		return receiver;
	}

	public void setReceiver(List<CommentInfo> receiver) {
		this.receiver = receiver;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}


	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// show is list state and does not travel.
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("contentid", contentid);
		bundle.putString("type", type);
		bundle.putString("userid", userid);
		bundle.putString("username", username);
		bundle.putString("avatarurl", avatarurl);
		bundle.putInt("identity", identity);
		bundle.putString("content", content);
		bundle.putString("voiceurl", voiceurl);
		bundle.putString("voicetime", voicetime);
		bundle.putString("local", local);
		bundle.putString("status", status);
		bundle.putString("createtime", createtime);
		bundle.putString("fromId", fromId);
		bundle.putString("fromNick", fromNick);
		bundle.putString("fromHeader", fromHeader);
		bundle.putString("fromGender", fromGender);
		bundle.putString("toId", toId);
		bundle.putString("toNick", toNick);
		bundle.putString("toHeader", toHeader);
		bundle.putString("toGender", toGender);
		// Skipping a null list avoids the NullPointerException that new ArrayList(null) throws.
		// The copy adapts any List to the ArrayList that putParcelableArrayList needs, and it
		// shares the reply objects rather than cloning them.
		if (receiver != null) {
			bundle.putParcelableArrayList("receiver", new ArrayList<CommentInfo>(receiver));
		}
		// One Bundle per comment, so the Parcel constructor makes exactly one readBundle call.
		dest.writeBundle(bundle);
	}

	public CommentInfo(Parcel source) {
		// The class loader lets the Bundle recreate the nested CommentInfo replies when it unpacks
		// the list.
		Bundle bundle = source.readBundle(CommentInfo.class.getClassLoader());
		id = bundle.getString("id");
		contentid = bundle.getString("contentid");
		type = bundle.getString("type");
		userid = bundle.getString("userid");
		username = bundle.getString("username");
		avatarurl = bundle.getString("avatarurl");
		identity = bundle.getInt("identity");
		content = bundle.getString("content");
		voiceurl = bundle.getString("voiceurl");
		voicetime = bundle.getString("voicetime");
		local = bundle.getString("local");
		status = bundle.getString("status");
		createtime = bundle.getString("createtime");
		fromId = bundle.getString("fromId");
		fromNick = bundle.getString("fromNick");
		fromHeader = bundle.getString("fromHeader");
		fromGender = bundle.getString("fromGender");
		toId = bundle.getString("toId");
		toNick = bundle.getString("toNick");
		toHeader = bundle.getString("toHeader");
		toGender = bundle.getString("toGender");
		// An absent key gives null: a comment with no replies set parcels with no "receiver" entry
		// and comes back with receiver null, not an empty list.
		receiver = bundle.getParcelableArrayList("receiver");
	}

	/**
	 * Leaves all strings null, identity 0 and show false for the setters to fill.
	 */
	public CommentInfo() {

	}

	/**
	 * Android looks up this public static final CREATOR field to rebuild comments, including each
	 * reply inside receiver.
	 */
	public static final Parcelable.Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {

		@Override
		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}

		@Override
		public CommentInfo createFromParcel(Parcel source) {
			return new CommentInfo(source);
		}
	};
}
