/*
 * Holds an artist's profile as string fields plus three lists, filled through setters and read
 * through getters, and moves between components as a Parcelable. writeToParcel copies every field
 * into one Bundle under a key equal to the field name and writes that Bundle. The Parcel
 * constructor reads the Bundle back and pulls each key out, and CREATOR is how Android reaches
 * that constructor. The write and read sides must use the same keys, since a key renamed on only
 * one side leaves that field null after unparcelling.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An artist, with fan comments, album (pic) and representative films. tags is comma-joined.
 * Parcels through a single Bundle.
 */
public class ActorInfo implements Parcelable {
	/**
	 * Every scalar field, counts such as likes and views included, is a String; nothing here
	 * converts them, and each stays null until a setter or the Parcel constructor fills it.
	 */
	private String id;
	private String truename;
	private String pinYin;
	private String sex;
	private String description;
	private String avatar;
	private String picture;
	private String resider;
	private String birthplace;
	private String birthdate;
	private String stature;
	private String weight;
	private String astro;
	private String email;
	private String mobile;
	private String weixin;
	private String contact;
	private String weibourl;
	private String weibo_verified;
	private String is_index_position;
	private String isposition;
	private String recommend;
	private String likes;
	private String views;
	private String shareNum;
	private String commentNumber;
	private String tags;
	/**
	 * The three lists may be null: writeToParcel stores a list only when it is non-null, and
	 * reading an absent key gives null, so a null list stays null across a parcel round trip
	 * instead of becoming empty.
	 */
	private List<CommentInfo> commentInfos;
	private List<PictureInfo> pic;
	private List<RecommendInfo> recommendInfos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getResider() {
		return resider;
	}

	public void setResider(String resider) {
		this.resider = resider;
	}

	public String getBirthplace() {
		return birthplace;
	}

	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getStature() {
		return stature;
	}

	public void setStature(String stature) {
		this.stature = stature;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAstro() {
		return astro;
	}

	public void setAstro(String astro) {
		this.astro = astro;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getWeibourl() {
		return weibourl;
	}

	public void setWeibourl(String weibourl) {
		this.weibourl = weibourl;
	}

	public String getWeibo_verified() {
		return weibo_verified;
	}

	public void setWeibo_verified(String weibo_verified) {
		this.weibo_verified = weibo_verified;
	}

	public String getIs_index_position() {
		return is_index_position;
	}

	public void setIs_index_position(String is_index_position) {
		this.is_index_position = is_index_position;
	}

	public String getIsposition() {
		return isposition;
	}

	public void setIsposition(String isposition) {
		this.isposition = isposition;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getShareNum() {
		return shareNum;
	}

	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public List<CommentInfo> getCommentInfos() {
		return commentInfos;
	}

	public void setCommentInfos(List<CommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}

	public List<PictureInfo> getPic() {
		return pic;
	}

	public void setPic(List<PictureInfo> pic) {
		this.pic = pic;
	}

	public List<RecommendInfo> getRecommendInfos() {
		return recommendInfos;
	}

	public void setRecommendInfos(List<RecommendInfo> recommendInfos) {
		this.recommendInfos = recommendInfos;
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
		// Keyed Bundle entries, unlike positional Parcel writes, let the reader fetch fields by
		// name in any order; the constructor still has to use exactly these keys.
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("truename", truename);
		bundle.putString("pinYin", pinYin);
		bundle.putString("sex", sex);
		bundle.putString("description", description);
		bundle.putString("avatar", avatar);
		bundle.putString("picture", picture);
		bundle.putString("resider", resider);
		bundle.putString("birthplace", birthplace);
		bundle.putString("birthdate", birthdate);
		bundle.putString("stature", stature);
		bundle.putString("weight", weight);
		bundle.putString("astro", astro);
		bundle.putString("email", email);
		bundle.putString("mobile", mobile);
		bundle.putString("weixin", weixin);
		bundle.putString("contact", contact);
		bundle.putString("weibourl", weibourl);
		bundle.putString("weibo_verified", weibo_verified);
		bundle.putString("is_index_position", is_index_position);
		bundle.putString("isposition", isposition);
		bundle.putString("recommend", recommend);
		bundle.putString("likes", likes);
		bundle.putString("views", views);
		bundle.putString("shareNum", shareNum);
		bundle.putString("commentNumber", commentNumber);
		bundle.putString("tags", tags);
		// The null check is needed because copying a null list into a new ArrayList throws
		// NullPointerException. The copy turns whatever List the field holds into the ArrayList
		// that putParcelableArrayList requires, and it is shallow, so each CommentInfo is then
		// parcelled by its own writeToParcel.
		if (commentInfos != null) {
			bundle.putParcelableArrayList("commentInfos", new ArrayList<CommentInfo>(commentInfos));
		}
		if (pic != null) {
			bundle.putParcelableArrayList("pic", new ArrayList<PictureInfo>(pic));
		}
		if (recommendInfos != null) {
			bundle.putParcelableArrayList("recommendInfos", new ArrayList<RecommendInfo>(recommendInfos));
		}
		// The whole profile goes into the Parcel as a single entry, so the reader makes exactly
		// one readBundle call.
		dest.writeBundle(bundle);
	}

	public ActorInfo(Parcel source) {
		// Passing this class's loader lets the Bundle rebuild the CommentInfo, PictureInfo and
		// RecommendInfo elements; without a loader that can see these classes, unparcelling the
		// lists can fail.
		Bundle bundle = source.readBundle(ActorInfo.class.getClassLoader());
		// getString returns null for a key the writer skipped or never set.
		id = bundle.getString("id");
		truename = bundle.getString("truename");
		pinYin = bundle.getString("pinYin");
		sex = bundle.getString("sex");
		description = bundle.getString("description");
		avatar = bundle.getString("avatar");
		picture = bundle.getString("picture");
		resider = bundle.getString("resider");
		birthplace = bundle.getString("birthplace");
		birthdate = bundle.getString("birthdate");
		stature = bundle.getString("stature");
		weight = bundle.getString("weight");
		astro = bundle.getString("astro");
		email = bundle.getString("email");
		mobile = bundle.getString("mobile");
		weixin = bundle.getString("weixin");
		contact = bundle.getString("contact");
		weibourl = bundle.getString("weibourl");
		weibo_verified = bundle.getString("weibo_verified");
		is_index_position = bundle.getString("is_index_position");
		isposition = bundle.getString("isposition");
		recommend = bundle.getString("recommend");
		likes = bundle.getString("likes");
		views = bundle.getString("views");
		shareNum = bundle.getString("shareNum");
		commentNumber = bundle.getString("commentNumber");
		tags = bundle.getString("tags");
		// The typed assignment is unchecked and relies on writeToParcel having stored lists of the
		// matching element type under each key. Example: an actor whose pic was never set writes
		// no "pic" key, so pic reads back as null.
		commentInfos = bundle.getParcelableArrayList("commentInfos");
		pic = bundle.getParcelableArrayList("pic");
		recommendInfos = bundle.getParcelableArrayList("recommendInfos");
	}

	/**
	 * Leaves every field null for the setters to fill.
	 */
	public ActorInfo() {

	}

	/**
	 * Android requires a public static final field named CREATOR to rebuild Parcelable objects;
	 * createFromParcel delegates to the Parcel constructor and newArray only allocates an empty
	 * array of the given size.
	 */
	public static final Parcelable.Creator<ActorInfo> CREATOR = new Creator<ActorInfo>() {

		@Override
		public ActorInfo[] newArray(int size) {
			return new ActorInfo[size];
		}

		@Override
		public ActorInfo createFromParcel(Parcel source) {
			return new ActorInfo(source);
		}
	};
}
