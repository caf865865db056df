/*
 * Holds one film's details and its nested lists and makes the whole graph Parcelable.
 * writeToParcel puts every scalar into a Bundle under its field name and adds each non-null list
 * as a parcelable ArrayList, and the Parcel constructor reads the same keys back. PictureInfo and
 * PlayInfo supply their own CREATOR for this, and ActorInfo, CommentInfo and RecommendInfo must be
 * Parcelable too for these calls to compile. Getters return the stored lists themselves, so
 * changes made through them alter this object.
 */
package com.dravitix.player.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A film with its artists, comments, stills, episodes and related films. payState is the "ispay"
 * flag. Parcels through a single Bundle.
 */
public class VideoInfo implements Parcelable {
	private String movieid;
	private String catid;
	private String typeid;
	private String tags;
	private String name;
	private String title;
	private String subtitle;
	private String cover;
	private String poster;
	private String year;
	private String rank;
	private String note;
	private String introduce;
	private String listorder;
	private String actor;
	private String director;
	private String company;
	/**
	 * payUrl and money are strings; money has to be parsed before any price arithmetic.
	 */
	private String payUrl;
	private String money;
	private String videoUnique;
	/**
	 * type, payState and freeTime default to 0 when never set, and that 0 comes back unchanged
	 * after a parcel round trip.
	 */
	private int type;
	private int payState;
	private int freeTime;
	/**
	 * createtime and lasttime are longs, unlike the string createtime in FavoriteInfo.
	 */
	private long createtime;
	private long lasttime;
	/**
	 * Each list is null until set; a null list is skipped when parcelling and reads back as null,
	 * while an empty list reads back as an empty list.
	 */
	private List<ActorInfo> actorList;
	private List<CommentInfo> commentList;
	private List<PictureInfo> images;
	private List<PlayInfo> playInfos;
	private List<RecommendInfo> recommend;

	public String getMovieid() {
		return movieid;
	}

	public void setMovieid(String movieid) {
		this.movieid = movieid;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getListorder() {
		return listorder;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getVideoUnique() {
		return videoUnique;
	}

	public void setVideoUnique(String videoUnique) {
		this.videoUnique = videoUnique;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPayState() {
		return payState;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public int getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(int freeTime) {
		this.freeTime = freeTime;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public List<ActorInfo> getActorList() {
		return actorList;
	}

	public void setActorList(List<ActorInfo> actorList) {
		this.actorList = actorList;
	}

	public List<CommentInfo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}

	public List<PictureInfo> getImages() {
		return images;
	}

	public void setImages(List<PictureInfo> images) {
		this.images = images;
	}

	public List<PlayInfo> getPlayInfos() {
		return playInfos;
	}

	public void setPlayInfos(List<PlayInfo> playInfos) {
		this.playInfos = playInfos;
	}

	public List<RecommendInfo> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<RecommendInfo> recommend) {
		this.recommend = recommend;
	}


	@Override
	public int describeContents() {
		// Returns 0 because none of the written values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		// Every key used here must match the one read in VideoInfo(Parcel); a mismatched key
		// leaves that field null or 0 with no error.
		bundle.putString("movieid", movieid);
		bundle.putString("catid", catid);
		bundle.putString("typeid", typeid);
		bundle.putString("tags", tags);
		bundle.putString("name", name);
		bundle.putString("title", title);
		bundle.putString("subtitle", subtitle);
		bundle.putString("cover", cover);
		bundle.putString("poster", poster);
		bundle.putString("year", year);
		bundle.putString("rank", rank);
		bundle.putString("note", note);
		bundle.putString("introduce", introduce);
		bundle.putString("listorder", listorder);
		bundle.putString("actor", actor);
		bundle.putString("director", director);
		bundle.putString("company", company);
		bundle.putString("payUrl", payUrl);
		bundle.putString("money", money);
		bundle.putString("videoUnique", videoUnique);
		// Ints and longs are stored with typed puts, so the reader must use getInt and getLong
		// under the same keys; a Bundle returns the default 0 when the stored type does not match.
		bundle.putInt("type", type);
		bundle.putInt("payState", payState);
		bundle.putInt("freeTime", freeTime);
		bundle.putLong("createtime", createtime);
		bundle.putLong("lasttime", lasttime);
		// Each list is copied into a new ArrayList because putParcelableArrayList only takes an
		// ArrayList; the null check comes first because the ArrayList copy constructor throws
		// NullPointerException on null.
		if (actorList != null) {
			bundle.putParcelableArrayList("actorList", new ArrayList<ActorInfo>(actorList));
		}
		if (commentList != null) {
			bundle.putParcelableArrayList("commentList", new ArrayList<CommentInfo>(commentList));
		}
		if (images != null) {
			bundle.putParcelableArrayList("images", new ArrayList<PictureInfo>(images));
		}
		if (playInfos != null) {
			bundle.putParcelableArrayList("playInfos", new ArrayList<PlayInfo>(playInfos));
		}
		if (recommend != null) {
			bundle.putParcelableArrayList("recommend", new ArrayList<RecommendInfo>(recommend));
		}
		// All fields, including the nested lists' parcel data, travel inside this one Bundle.
		dest.writeBundle(bundle);
	}

	public VideoInfo(Parcel source) {
		// Passing VideoInfo's class loader lets the Bundle find the app's Parcelable classes, such
		// as PictureInfo and PlayInfo, when it unpacks the lists.
		Bundle bundle = source.readBundle(VideoInfo.class.getClassLoader());
		movieid = bundle.getString("movieid");
		catid = bundle.getString("catid");
		typeid = bundle.getString("typeid");
		tags = bundle.getString("tags");
		name = bundle.getString("name");
		title = bundle.getString("title");
		subtitle = bundle.getString("subtitle");
		cover = bundle.getString("cover");
		poster = bundle.getString("poster");
		year = bundle.getString("year");
		rank = bundle.getString("rank");
		note = bundle.getString("note");
		introduce = bundle.getString("introduce");
		listorder = bundle.getString("listorder");
		actor = bundle.getString("actor");
		director = bundle.getString("director");
		company = bundle.getString("company");
		payUrl = bundle.getString("payUrl");
		money = bundle.getString("money");
		videoUnique = bundle.getString("videoUnique");
		// A missing int or long key reads back as 0.
		type = bundle.getInt("type");
		payState = bundle.getInt("payState");
		freeTime = bundle.getInt("freeTime");
		createtime = bundle.getLong("createtime");
		lasttime = bundle.getLong("lasttime");
		// The returned ArrayLists are assigned to the List fields directly; a key that was skipped
		// on writing gives null here.
		actorList = bundle.getParcelableArrayList("actorList");
		commentList = bundle.getParcelableArrayList("commentList");
		images = bundle.getParcelableArrayList("images");
		playInfos = bundle.getParcelableArrayList("playInfos");
		recommend = bundle.getParcelableArrayList("recommend");
	}

	/**
	 * Needed for building instances through setters, since declaring VideoInfo(Parcel) removes the
	 * implicit constructor.
	 */
	public VideoInfo() {

	}

	/**
	 * Android finds this field by the name CREATOR when it rebuilds a VideoInfo from a Parcel.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}

		@Override
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}
	};
}
