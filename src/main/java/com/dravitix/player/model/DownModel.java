package com.dravitix.player.model;

import java.io.Serializable;

/**
 * An offline download: one row of the offline table. path is the play URL (mp4 or m3u8),
 * loaclPath the saved file, type one of the states below, totleSize and needLoadSize the whole
 * and the part still to fetch, length the film length in seconds. wait and del are list states.
 */
public class DownModel implements Serializable {
	/**
	 * Fixed so that saved serialized copies still read after the class changes. Changing it makes
	 * those copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** States kept in type; the unfinished list shows DOWNLOADING, DOWNPAUSE and DOWNFAILURE. */
	public static final int DOWNFINISHED = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNPAUSE = 2;
	public static final int DOWNFAILURE = 3;

	private String movieId;
	private String loginId;
	private int number;
	private String title;
	private String cover;
	private String path;
	private String loaclPath;
	private String videoUnique;
	private int type;
	private long date;
	private int length;
	private long size;
	/**
	 * totleSize and needLoadSize are int and top out at 2,147,483,647 bytes, while size is a long.
	 */
	private int totleSize;
	/**
	 * Bytes fetched are totleSize minus needLoadSize. For example, 1,000,000 and 250,000 give
	 * 750,000, which is 75%.
	 */
	private int needLoadSize;
	/**
	 * wait and del are not transient, so they are serialized along with the other fields.
	 */
	private boolean wait;
	private boolean del;

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLoaclPath() {
		return loaclPath;
	}

	public void setLoaclPath(String loaclPath) {
		this.loaclPath = loaclPath;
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getTotleSize() {
		return totleSize;
	}

	public void setTotleSize(int totleSize) {
		this.totleSize = totleSize;
	}

	public int getNeedLoadSize() {
		return needLoadSize;
	}

	public void setNeedLoadSize(int needLoadSize) {
		this.needLoadSize = needLoadSize;
	}

	public boolean isWait() {
		return wait;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}
}
