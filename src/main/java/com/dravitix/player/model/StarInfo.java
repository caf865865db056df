/*
 * Holds a key, a display value and an image URL, and is Parcelable through one Bundle that
 * writeToParcel fills and the Parcel constructor reads back under the same three keys.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * A star sign: key is its id, value its name, image its icon URL. Parcels through a Bundle.
 */
public class StarInfo implements Parcelable {
	private String key;
	private String value;
	private String image;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}


	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		// Keys must match those read in StarInfo(Parcel); a mismatch silently leaves that field
		// null.
		bundle.putString("key", key);
		bundle.putString("value", value);
		bundle.putString("image", image);
		dest.writeBundle(bundle);
	}

	public StarInfo(Parcel source) {
		// getString returns null for a key that is absent.
		Bundle bundle = source.readBundle(StarInfo.class.getClassLoader());
		key = bundle.getString("key");
		value = bundle.getString("value");
		image = bundle.getString("image");
	}

	/**
	 * Needed because declaring StarInfo(Parcel) removes the implicit constructor, and setters fill
	 * the rest.
	 */
	public StarInfo() {

	}

	public static final Parcelable.Creator<StarInfo> CREATOR = new Creator<StarInfo>() {

		@Override
		public StarInfo[] newArray(int size) {
			return new StarInfo[size];
		}

		@Override
		public StarInfo createFromParcel(Parcel source) {
			return new StarInfo(source);
		}
	};
}
