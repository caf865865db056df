package com.dravitix.player.utils;

/**
 * App-wide constants: server addresses, third-party keys, preference names and keys, broadcast
 * actions and the image size parts.
 */
public class Constants {
	/** Every API call goes to this one URL, with m/c/a naming the endpoint. */
	public static final String HOMEURL = "http://localhost:18480/index.php";
	public static final String PAYURL = "http://localhost:18480/pay.php";
	/** The chat socket. */
	public static final String CHAT_HOST = "localhost";
	/**
	 * SocketClient reads CHAT_HOST and CHAT_PORT on every reconnect.
	 */
	public static final int CHAT_PORT = 18481;

	/** Page size of every paged list request. */
	public static final int LIMIT = 10;

	/**
	 * Image URLs in replies carry REPLACETEXT; the app swaps it for a thumbnail part
	 * "uploadfiles/thumb/W/H" of the size it shows (some callers build that part themselves).
	 */
	public static final String REPLACETEXT = "uploadfiles";
	/**
	 * These replace REPLACETEXT to give 200x200 head, 240x320 movie and 640x480 code thumbnails,
	 * so ".../uploadfiles/a.jpg" becomes ".../uploadfiles/thumb/200/200/a.jpg".
	 */
	public static final String REPLACEHEAD = "uploadfiles/thumb/200/200";
	public static final String REPLACEMOVIE = "uploadfiles/thumb/240/320";
	public static final String REPLACECODE = "uploadfiles/thumb/640/480";

	/** UserInfo.getType() of a member signed in through Sina Weibo / QQ. */
	public static final String WEIBOLOGIN = "2";
	public static final String QQLOGIN = "3";

	public static final String QQAPPID = "100000001";
	public static final String QQAPPKEY = "dravitixqqappkey";
	public static final String WXKEY = "wxdravitixplayer";
	public static final String REDIRECT_URL = "http://localhost:18480/callback.php";

	/** NetStateUtils.getNetType() when there is no connection. */
	public static final int NET_TYPE_NONE = -1;

	/** Preferences holding the friend, fan and follow counters. */
	public static final String NUMBER = "number";

	/** Setting keys (FileUtils.getSetting/saveSetting). */
	public static final String USEPUSH = "usepush";
	/**
	 * These keys are kept in the "login" preferences, and getSetting reads a key that was never
	 * saved as true.
	 */
	public static final String USE3G = "use3g";
	public static final String ALERT = "alert";

	/** Broadcast actions. */
	public static final String OFFLINELOADING = "com.dravitix.player.OFFLINELOADING";
	public static final String OFFLINEFINISH = "com.dravitix.player.OFFLINEFINISH";
	public static final String OFFLINEERROR = "com.dravitix.player.OFFLINEERROR";
	public static final String OFFLINEMSG = "com.dravitix.player.OFFLINEMSG";
	public static final String FRIENDMSG = "com.dravitix.player.FRIENDMSG";
}
