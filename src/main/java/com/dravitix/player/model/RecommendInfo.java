/*
 * Holds one recommended item's catalogue data as string, long and int fields behind plain getters
 * and setters, and carries it between Android components as a Parcelable. Serialising packs some
 * of the fields into a Bundle under string keys and writes that Bundle as the parcel's only
 * payload. CREATOR rebuilds the object through the Parcel constructor, which reads the Bundle back
 * with readFromBundle. Both sides must use the same keys for a value to survive the trip.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RecommendInfo implements Parcelable {

    private String movieid;
    private String catid;
    private String name;
    private String cover;
    private String title;
    private String subtitle;
    private String pinYin;
    private String actor;
    private String year;
    private String rank;
    private String company;
    private long createTime;
    private int state;
    private String labtype;
    private String letvID;
    private String videoUnique;
    private String vduration;
    private String tag;


    public String getLabtype() {
        return labtype;
    }

    public void setLabtype(String labtype) {
        this.labtype = labtype;
    }

    public String getLetvID() {
        return letvID;
    }

    public void setLetvID(String letvID) {
        this.letvID = letvID;
    }

    public String getVideoUnique() {
        return videoUnique;
    }

    public void setVideoUnique(String videoUnique) {
        this.videoUnique = videoUnique;
    }

    public String getVduration() {
        return vduration;
    }

    public void setVduration(String vduration) {
        this.vduration = vduration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public RecommendInfo() {

    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getMovieid() {
        return movieid;
    }

    public void setMovieid(String movieid) {
        this.movieid = movieid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Twelve of the eighteen fields go into the bundle; pinYin, labtype, letvID, videoUnique,
        // vduration and tag are not written, so a parcelled copy has them null. A key renamed here
        // must also be renamed in readFromBundle, or its value reads back as null or zero.
        Bundle bundle = new Bundle();
        bundle.putString("movieid", movieid);
        bundle.putString("catid", catid);
        bundle.putString("cover", cover);
        bundle.putString("name", name);
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putString("year", year);
        bundle.putString("rank", rank);
        bundle.putString("company", company);
        bundle.putString("actor", actor);
        bundle.putLong("createTime", createTime);
        bundle.putInt("state", state);

        // The whole object travels as one Bundle, so the reading side must make exactly one
        // readBundle call at the same parcel position.
        dest.writeBundle(bundle);
    }

    public RecommendInfo(Parcel in) {
        // The bundle holds only strings, a long and an int, so the class loader passed here is not
        // needed to resolve any custom types.
        Bundle bundle = in.readBundle(PlayInfo.class.getClassLoader());
        readFromBundle(bundle);
    }

    /**
     * Android looks up this static field to rebuild single instances and arrays from a parcel, as
     * the Parcelable contract requires.
     */
    public static final Parcelable.Creator<RecommendInfo> CREATOR = new Creator<RecommendInfo>() {

        @Override
        public RecommendInfo[] newArray(int size) {
            return new RecommendInfo[size];
        }

        @Override
        public RecommendInfo createFromParcel(Parcel source) {
            return new RecommendInfo(source);
        }
    };

    /**
     * A missing key yields null for the strings and 0 for createTime and state, which are Bundle's
     * defaults. Fields that are never written keep their default of null.
     */
    private void readFromBundle(Bundle bundle) {
        name = bundle.getString("name");
        cover = bundle.getString("cover");
        movieid = bundle.getString("movieid");
        catid = bundle.getString("catid");
        title = bundle.getString("title");
        subtitle = bundle.getString("subtitle");
        year = bundle.getString("year");
        rank = bundle.getString("rank");
        company = bundle.getString("company");
        actor = bundle.getString("actor");
        createTime = bundle.getLong("createTime");
        state = bundle.getInt("state");

    }

}
