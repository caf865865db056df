/*
 * Holds one history record: movieid, videouniqe, title and description are strings, type is an
 * int, and both times are longs, with no checks on any value.
 */
package com.dravitix.player.model;

/**
 * A watched film: time is the position reached, in milliseconds (1 means watched to the end).
 */
public class VideoHistory {
	private String movieid;
	private String videouniqe;
	private String title;
	private String description;
	private int type;
	/**
	 * A record whose time was never set holds 0, which differs from the value 1 used for a
	 * finished film.
	 */
	private long time;
	/**
	 * createtime is a long here, unlike the string createtime of FavoriteInfo and FootModel.
	 */
	private long createtime;

	public String getMovieid() {
		return movieid;
	}

	public void setMovieid(String movieid) {
		this.movieid = movieid;
	}

	public String getVideouniqe() {
		return videouniqe;
	}

	public void setVideouniqe(String videouniqe) {
		this.videouniqe = videouniqe;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
