/*
 * Parcelable holder for a key, an image path and a title. It passes them between Android
 * components by packing the three strings into one Bundle, and CREATOR rebuilds the object from
 * that Bundle through the Parcel constructor.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class WorkInfo implements Parcelable {
    private String key;
    private String iamgePath;
    private String title;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIamgePath() {
        return iamgePath;
    }

    public void setIamgePath(String iamgePath) {
        this.iamgePath = iamgePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The key spelling "iamgePath" must match the one in readFromBundle exactly, or the path
        // reads back as null.
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("iamgePath", iamgePath);
        bundle.putString("title", title);
        dest.writeBundle(bundle);

    }

    public WorkInfo(Parcel source) {
        // Unpacks the single bundle written by writeToParcel; any missing key leaves its field
        // null.
        Bundle bundle = source.readBundle(WorkInfo.class.getClassLoader());
        readFromBundle(bundle);

    }

    public WorkInfo() {

    }

    private void readFromBundle(Bundle bundle) {
        key = bundle.getString("key");
        iamgePath = bundle.getString("iamgePath");
        title = bundle.getString("title");
    }

    /**
     * Android looks this field up to create instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<WorkInfo> CREATOR = new Creator<WorkInfo>() {

        @Override
        public WorkInfo[] newArray(int size) {
            return new WorkInfo[size];
        }

        @Override
        public WorkInfo createFromParcel(Parcel source) {
            return new WorkInfo(source);
        }
    };
}
