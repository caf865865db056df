package com.dravitix.player.download;

/**
 * The state of a whole download when it starts or resumes: the file size, the bytes already
 * saved and the url.
 */
public class LoadInfo {
	/**
	 * These fields are set only by the constructor and have no accessors in this class.
	 */
	private int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}
}
