package com.dravitix.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's folders on external storage (all under getHomePath() except the offline films, so a
 * cache clean-up keeps them), the files kept there (server config, cached home data, images), and
 * the values kept in the "login" preferences: the member, settings, first-run state, web URLs.
 */
public class FileUtils {
	/** Keys of the sync times kept in timetable. */
	public static final String APPINT = "appinit";
	public static final String ARTLIST = "artlist";
	public static final String MOVIELIST = "movielist";
	public static final String MENU = "menu";
	/** File name of the saved api_config reply, under getHomePath(). */
	public static final String CONFIG = "config";
	private static final String MAINJSON = "main.json";
	private static final String PREFS = "login";

	/**
	 * The member, settings, first-run state and web URLs share this one "login" file. A new key
	 * must not reuse "user", "expires", "frist", "activityurl", "helpurl" or a setting key.
	 */
	private static SharedPreferences getPrefs() {
		return BaleApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String folder(String path) {
		// Creates the folder on first use, so callers get a path they can write files into.
		createFolder(path);
		return path;
	}

	public static String getHomePath() {
		// No folder is created here; writeText and folder() create it before use.
		return Environment.getExternalStorageDirectory() + "/bale/";
	}

	public static String getAudioPath() {
		return folder(getHomePath() + "audio/");
	}

	public static String getVideoPath() {
		return folder(getHomePath() + "video/");
	}

	public static String getAPKPath() {
		return folder(getHomePath() + "apk/");
	}

	public static String getOfflinePath() {
		// Kept outside getHomePath(), so deleting the home folder leaves offline films in place.
		return folder(Environment.getExternalStorageDirectory() + "/bale_offline/");
	}

	public static void createFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static boolean check(String path) {
		// Null and empty paths count as missing.
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return check(path);
	}

	public static void delFile(String path) {
		if (check(path)) {
			new File(path).delete();
		}
	}

	public static void deleteFile(String path) {
		delFile(path);
	}

	/** Deletes the folder with everything in it; true if the folder is gone. */
	public static boolean deleteDirectory(File dir) {
		// listFiles returns null when dir is not a folder or cannot be listed; then only
		// dir.delete() is tried.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// The contents go first, because a folder can only be deleted once it is
					// empty.
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Counts files in subfolders at every depth.
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	/** Bytes on the external storage. */
	@SuppressWarnings("deprecation")
	public static long getSDTotalSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast makes the product a long, so it cannot overflow int: 4096-byte blocks times
		// 1,000,000 blocks is about 4.1 GB.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	@SuppressWarnings("deprecation")
	public static long getSDCardFreeSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}

	public static String getPhotoFileName() {
		// The name has one-second resolution, so a second photo saved in the same second
		// overwrites the first.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** Saves the bitmap as a JPEG under getHomePath()/image/ and returns its path. */
	public static String saveBitMap(Bitmap bitmap) {
		return saveBitMap(bitmap, getPhotoFileName());
	}

	public static String saveBitMap(Bitmap bitmap, String name) {
		File file = new File(folder(getHomePath() + "image/") + name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
		return file.getAbsolutePath();
	}

	/** Saves the api_config reply to getHomePath()/CONFIG. */
	public static void saveFileText(String text) {
		writeText(getHomePath() + CONFIG, text);
	}

	/** The saved api_config reply, "" if none. */
	public static String getConfig() {
		return readText(getHomePath() + CONFIG);
	}

	public static void saveMainJson(String json) {
		writeText(getHomePath() + MAINJSON, json);
	}

	public static String getMainJson() {
		return readText(getHomePath() + MAINJSON);
	}

	private static void writeText(String path, String text) {
		// Creates the home folder so that the first save does not fail on a missing folder.
		createFolder(getHomePath());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Replaces the whole file.
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static String readText(String path) {
		// A missing file reads as "", the same as a read error.
		if (!check(path)) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return new String(FileReaderUtils.read(in), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The member kept on this device; a member with id "0" and gender "0" when nobody is logged in.
	 */
	public static UserInfo getUserInfo() {
		UserInfo info = null;
		String text = getPrefs().getString("user", "");
		if (!TextUtils.isEmpty(text)) {
			try {
				// The value is the Base64 text of the serialized UserInfo that saveUserInfo
				// writes.
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text)));
				info = (UserInfo) in.readObject();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (info == null) {
			info = new UserInfo();
		}
		// A member without an id gets id "0" and gender "0". This is not saved back; it is rebuilt
		// on each call.
		if (TextUtils.isEmpty(info.getMemberid())) {
			info.setMemberid("0");
			info.setGender("0");
		}
		return info;
	}

	public static void saveUserInfo(UserInfo info) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(info);
			out.close();
			// commit writes synchronously, so the member is stored when this returns.
			getPrefs().edit().putString("user", Base64.encode(bytes.toByteArray())).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Lifetime of the third-party login token; "0" after logging out. */
	public static void saveExpires(String expires) {
		getPrefs().edit().putString("expires", expires).commit();
	}

	/** Settings default to on. */
	public static boolean getSetting(String key) {
		// A key that was never saved reads as true.
		return getPrefs().getBoolean(key, true);
	}

	public static void saveSetting(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	/** Ad switch of one slot, from the "ad_lists" of the home data (JsonParse keeps them in "adList"). */
	public static int getSwitch(int index) {
		// Kept in the separate "adList" file, keyed by the slot index as text; a slot that was
		// never saved reads 0.
		return BaleApplication.getInstance().getSharedPreferences("adList", Context.MODE_PRIVATE)
				.getInt(String.valueOf(index), 0);
	}

	/** True until saveFristState is called for this version. */
	public static boolean isFrist(String version) {
		// String.valueOf turns a null version into "null", so null compares and saves as that text
		// instead of throwing.
		return !String.valueOf(version).equals(getPrefs().getString("frist", ""));
	}

	public static void saveFristState(String version) {
		getPrefs().edit().putString("frist", String.valueOf(version)).commit();
	}

	public static void saveActivityURL(String url) {
		getPrefs().edit().putString("activityurl", url).commit();
	}

	public static String getActivityURL() {
		return getPrefs().getString("activityurl", "");
	}

	public static void saveHelpUrl(String url) {
		getPrefs().edit().putString("helpurl", url).commit();
	}

	public static String getHelpUrl() {
		return getPrefs().getString("helpurl", "");
	}
}
