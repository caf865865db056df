/*
 * Stores one picture's id, cover, owner and creation time and makes it Parcelable. writeToParcel
 * packs the four fields into one Bundle under fixed keys and the Parcel constructor reads the same
 * keys back, so the key strings in both methods must stay identical. CREATOR is the field Android
 * uses to rebuild instances from a Parcel.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * A picture (album photo or still). Parcels its fields through a single Bundle.
 */
public class PictureInfo implements Parcelable {
	private String id;
	private String cover;
	private String memberid;
	private long createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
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
		// Values are keyed by name, so the order of the puts need not match the order of the gets.
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("cover", cover);
		bundle.putString("memberid", memberid);
		bundle.putLong("createtime", createtime);
		dest.writeBundle(bundle);
	}

	public PictureInfo(Parcel source) {
		// A key missing from the Bundle reads back as null for the strings and 0 for createtime.
		Bundle bundle = source.readBundle(PictureInfo.class.getClassLoader());
		id = bundle.getString("id");
		cover = bundle.getString("cover");
		memberid = bundle.getString("memberid");
		createtime = bundle.getLong("createtime");
	}

	/**
	 * Needed because declaring the Parcel constructor removes the implicit no-argument one.
	 */
	public PictureInfo() {

	}

	public static final Parcelable.Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {

		@Override
		public PictureInfo[] newArray(int size) {
			return new PictureInfo[size];
		}

		@Override
		public PictureInfo createFromParcel(Parcel source) {
			return new PictureInfo(source);
		}
	};
}
