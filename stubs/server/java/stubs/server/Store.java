package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dravitix.player.utils.Constants;

/**
 * Server stand-in: the in-memory data every endpoint answers from, one list of JSON objects per
 * kind (members, films, artists, comments, ...), seeded from data/seed.json; "config" is the one
 * object of the seed. Each object gets an "uptime" stamp when loaded or changed, which the sync
 * replies (update_status / lasttime) compare.
 */
public class Store {
	/** "http://localhost:18480/", the folder of Constants.HOMEURL. */
	public static final String BASE = Constants.HOMEURL.substring(0,
			Constants.HOMEURL.lastIndexOf('/') + 1);

	static JSONObject config;
	static File dataDir;
	static File uploadDir;
	private static Map<String, List<JSONObject>> kinds = new HashMap<String, List<JSONObject>>();
	/** The last id given in each kind, so that an id is never given twice. */
	private static Map<String, Long> lastIds = new HashMap<String, Long>();
	private static long clock;

	static synchronized void load(File dir) throws IOException, JSONException {
		dataDir = dir;
		uploadDir = File.createTempFile("stubs-uploads", "");
		uploadDir.delete();
		uploadDir.mkdirs();
		kinds.clear();
		lastIds.clear();
		clock = 0;
		long now = stamp();
		byte[] bytes = Files.readAllBytes(new File(dir, "seed.json").toPath());
		JSONObject seed = new JSONObject(new String(bytes, "UTF-8"));
		config = seed.getJSONObject("config");
		Iterator<?> keys = seed.keys();
		while (keys.hasNext()) {
			String kind = (String) keys.next();
			JSONArray array = seed.optJSONArray(kind);
			if (array == null) {
				continue;
			}
			List<JSONObject> list = list(kind);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				object.put("uptime", now);
				list.add(object);
			}
		}
	}

	/** The live list of one kind (created empty when the seed has none). */
	public static synchronized List<JSONObject> list(String kind) {
		List<JSONObject> list = kinds.get(kind);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			kinds.put(kind, list);
		}
		return list;
	}

	/** Adds an object to a kind, giving it the next numeric id under idKey when it has none. */
	public static synchronized JSONObject add(String kind, String idKey, JSONObject object) {
		try {
			if (idKey != null && !object.has(idKey)) {
				long max = lastIds.containsKey(kind) ? lastIds.get(kind) : 0;
				for (JSONObject other : list(kind)) {
					max = Math.max(max, other.optLong(idKey));
				}
				lastIds.put(kind, max + 1);
				object.put(idKey, String.valueOf(max + 1));
			}
			object.put("uptime", stamp());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		list(kind).add(object);
		return object;
	}

	/** The first object of a kind whose field equals value (compared as text), or null. */
	public static synchronized JSONObject find(String kind, String key, String value) {
		for (JSONObject object : list(kind)) {
			if (object.optString(key).equals(value)) {
				return object;
			}
		}
		return null;
	}

	/** Every object of a kind whose field equals value. */
	public static synchronized List<JSONObject> all(String kind, String key, String value) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject object : list(kind)) {
			if (value == null || object.optString(key).equals(value)) {
				result.add(object);
			}
		}
		return result;
	}

	/** Marks an object changed now. */
	public static synchronized void touch(JSONObject object) {
		try {
			object.put("uptime", stamp());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Seconds since 1970, made strictly increasing so that two changes never share a stamp. */
	public static synchronized long stamp() {
		clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
		return clock;
	}

	/** Newest uptime of a list, 0 when it is empty. */
	static long newest(List<JSONObject> list) {
		long time = 0;
		for (JSONObject object : list) {
			time = Math.max(time, object.optLong("uptime"));
		}
		return time;
	}

	/**
	 * The URL of a stored file name: images carry Constants.REPLACETEXT (the app swaps it for a
	 * thumbnail part), other files do not; a full URL is kept as it is.
	 */
	static String url(String name) {
		if (name == null || name.length() == 0 || name.contains("://")) {
			return name == null ? "" : name;
		}
		if (name.endsWith(".png") || name.endsWith(".jpg")) {
			return BASE + "files/" + Constants.REPLACETEXT + "/" + name;
		}
		return BASE + "files/" + name;
	}

	/**
	 * The file behind the last segment of a /files/ path: an upload, else a seed file; each
	 * episode's own file (ep_<movieid>_<number>) holds the sample bytes of its kind.
	 */
	static File file(String name) {
		File upload = new File(uploadDir, name);
		name = name.replaceAll("^ep_\\d+_\\d+\\.mp4$", "ep_1.mp4").replaceAll("^ep_\\d+_\\d+\\.m3u8$", "ep_2.m3u8");
		return upload.isFile() ? upload : new File(new File(dataDir, "files"), name);
	}
}
