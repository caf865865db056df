/*
 * Describes one episode and makes it Parcelable by writing eight of its nine fields into one
 * Bundle and reading them back by key. The show flag stays out of that round trip, so a selection
 * exists only in the object where it was set. Every field except show is a string.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * An episode of a film. infoName is the film title plus the episode name; show marks the
 * selected episode. Parcels through a Bundle.
 */
public class PlayInfo implements Parcelable {
	private String name;
	private String number;
	private String cover;
	private String duration;
	private String paytime;
	private String playurl;
	private String point;
	private String infoName;
	private boolean show;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}


	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// show is list state and does not travel.
		Bundle bundle = new Bundle();
		// Each key must match the one read in PlayInfo(Parcel); a misspelt key leaves that field
		// null after unparcelling, with no error.
		bundle.putString("name", name);
		bundle.putString("number", number);
		bundle.putString("cover", cover);
		bundle.putString("duration", duration);
		bundle.putString("paytime", paytime);
		bundle.putString("playurl", playurl);
		bundle.putString("point", point);
		bundle.putString("infoName", infoName);
		dest.writeBundle(bundle);
	}

	public PlayInfo(Parcel source) {
		// The class loader lets readBundle resolve classes inside the Bundle; getString returns
		// null for any key that is absent.
		Bundle bundle = source.readBundle(PlayInfo.class.getClassLoader());
		name = bundle.getString("name");
		number = bundle.getString("number");
		cover = bundle.getString("cover");
		duration = bundle.getString("duration");
		paytime = bundle.getString("paytime");
		playurl = bundle.getString("playurl");
		point = bundle.getString("point");
		// show is not read, so every unparcelled copy starts with show false and the selected
		// episode has to be marked again.
		infoName = bundle.getString("infoName");
	}

	/**
	 * Needed because declaring PlayInfo(Parcel) removes the implicit no-argument constructor.
	 */
	public PlayInfo() {

	}

	/**
	 * Android looks this field up by the name CREATOR to rebuild PlayInfo objects, including those
	 * inside VideoInfo's playInfos list.
	 */
	public static final Parcelable.Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {

		@Override
		public PlayInfo[] newArray(int size) {
			return new PlayInfo[size];
		}

		@Override
		public PlayInfo createFromParcel(Parcel source) {
			return new PlayInfo(source);
		}
	};
}
