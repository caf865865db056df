package com.dravitix.player.download;

/**
 * One download thread's share of a file: bytes startPos..endPos of url, of which compeleteSize
 * are already saved. Dao keeps these rows so a download can resume.
 */
public class DownloadInfo {
	/** What a Downloader fetches. */
	public enum DownType {
		AUDIO, VIDEO, APK
	}

	/**
	 * threadId and url together pick this row when Dao.updataInfos records progress.
	 */
	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;

	/**
	 * The argument order is the column order Dao.getInfos selects: thread id, start, end, saved
	 * bytes, url.
	 */
	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
