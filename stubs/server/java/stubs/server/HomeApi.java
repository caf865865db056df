package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in: the start and home screen calls (ad, appinit, baletv_videos, like_rank,
 * app_version, api_config).
 */
class HomeApi {

	/** The splash ad named by key: image, switch, times (seconds) and the page it links to. */
	static JSONObject ad(Req r) throws JSONException {
		JSONObject ad = Store.find("ads", "key", r.get("key"));
		if (ad == null) {
			return Api.reply(500, "没有广告");
		}
		return Api.ok(new JSONObject().put("image", Store.url(ad.optString("image")))
				.put("switch", ad.optInt("switch")).put("times", ad.opt("times"))
				.put("url", Store.BASE + ad.optString("url")));
	}

	/**
	 * The home data. update_status is the newest change of films, categories and versions; a
	 * lasttime at or after it gets "0" (nothing new) with only the app urls and ad ids (no
	 * ad_lists when there are no ads).
	 */
	static JSONObject appinit(Req r) throws JSONException {
		long time = Math.max(Store.newest(Store.list("films")),
				Math.max(Store.newest(Store.list("categories")), Store.newest(Store.list("versions"))));
		JSONObject data = new JSONObject().put("top_app", Store.config.optInt("top_app"))
				.put("app_url", new JSONObject().put("help_url", Store.BASE + "help.html")
						.put("huodong_url", Store.BASE + "huodong.html"));
		JSONArray ads = new JSONArray();
		for (JSONObject ad : Store.list("ads")) {
			ads.put(ad.optInt("id"));
		}
		if (ads.length() > 0) {
			data.put("ad_lists", ads);
		}
		JSONObject reply = new JSONObject().put("result", 200).put("data", data);
		long lasttime;
		try {
			lasttime = Long.parseLong(r.get("lasttime"));
		} catch (NumberFormatException e) {
			lasttime = 0;
		}
		if (lasttime >= time) {
			return reply.put("update_status", "0");
		}
		data.put("version", versionInfo(r.get("version")).toString());
		JSONArray menu = new JSONArray();
		JSONArray tags = new JSONArray();
		JSONArray cats = new JSONArray();
		for (JSONObject c : Store.list("categories")) {
			menu.put(new JSONObject().put("icon", Store.url(c.optString("icon")))
					.put("tagid", c.optString("catid")).put("name", c.optString("catname")));
			tags.put(new JSONObject().put("cover", Store.url(c.optString("cover")))
					.put("tagid", c.optString("catid")).put("name", c.optString("catname"))
					.put("description", c.optString("description")));
			cats.put(label(c));
		}
		JSONObject home = Store.config.getJSONObject("home");
		data.put("menu", menu).put("tag", tags);
		data.put("indexdata", new JSONObject().put("recommend", films(home.getJSONArray("banner")))
				.put("today", films(home.getJSONArray("today")))
				.put("today_list", films(home.getJSONArray("today_list"))).put("cat_lists", cats));
		data.put("button", new JSONObject().put("rank_tab", Store.config.getJSONArray("rank_tab")));
		return reply.put("update_status", String.valueOf(time));
	}

	/** A category's grid: its title as "type", its films newest first. */
	private static JSONObject label(JSONObject c) throws JSONException {
		JSONArray lists = new JSONArray();
		for (JSONObject f : Api.newest(Store.all("films", "catid", c.optString("catid")))) {
			lists.put(Api.nv(f));
		}
		return new JSONObject().put("type", c.optString("catname")).put("catid", c.optString("catid"))
				.put("lists", lists);
	}

	private static JSONArray films(JSONArray ids) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject f = Api.film(ids.getString(i));
			if (f != null) {
				array.put(Api.nv(f));
			}
		}
		return array;
	}

	/** New films: the picked ones for the banner, then each category's grid. */
	static JSONObject videos(Req r) throws JSONException {
		JSONArray labels = new JSONArray();
		for (JSONObject c : Store.list("categories")) {
			labels.put(label(c));
		}
		return Api.ok(new JSONObject()
				.put("new_recommend", films(Store.config.getJSONObject("home").getJSONArray("new_recommend")))
				.put("label_lists", labels));
	}

	/**
	 * The fame ranking: type 1 or 2 ranks the members of that gender by likes received, type 3
	 * ranks the disliked by dislikes.
	 */
	static JSONObject likeRank(Req r) throws JSONException {
		final boolean dislike = r.get("type").equals("3");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : Store.list("members")) {
			String id = m.optString("memberid");
			int likes = Store.all("likes", "toid", id).size();
			int bylike = 0;
			for (JSONObject like : Store.all("likes", "toid", id)) {
				bylike += like.optString("type").equals("1") ? 1 : 0;
			}
			if (dislike ? likes - bylike > 0 : m.optString("gender").equals(r.get("type"))) {
				list.add(new JSONObject().put("memberid", id).put("nick", m.optString("nick"))
						.put("headface", Store.url(m.optString("headface"))).put("age", m.optString("age"))
						.put("gender", m.optInt("gender", 1)).put("bylike", String.valueOf(bylike))
						.put("dislike", String.valueOf(likes - bylike)));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String key = dislike ? "dislike" : "bylike";
				return b.optInt(key) - a.optInt(key);
			}
		});
		return Api.ok(Api.page(list, r, 20));
	}

	/** The update check: data only when a newer version than the caller's exists. */
	static JSONObject version(Req r) throws JSONException {
		JSONObject info = versionInfo(r.get("version"));
		if (info.getInt("status") != 1) {
			return Api.reply(200, "已是最新版本");
		}
		return Api.ok(info);
	}

	/** The newest version, with status 1 when it is newer than the given one. */
	static JSONObject versionInfo(String current) throws JSONException {
		JSONObject latest = null;
		for (JSONObject v : Store.list("versions")) {
			if (latest == null || compare(v.optString("version"), latest.optString("version")) > 0) {
				latest = v;
			}
		}
		return new JSONObject()
				.put("status", compare(latest.optString("version"), current) > 0 ? 1 : 0)
				.put("attach", Store.url(latest.optString("attach")))
				.put("channels", latest.optString("channels")).put("createtime", latest.optString("createtime"))
				.put("enforce_update", latest.optString("enforce_update"))
				.put("message", latest.optString("message"));
	}

	/** Compares dotted version names part by part ("1.10" after "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p - q;
			}
		}
		return 0;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Occupations and star signs: {key: {icon, name}}. */
	static JSONObject config(Req r) throws JSONException {
		JSONObject data = new JSONObject();
		for (String kind : new String[] { "metier", "astro" }) {
			JSONObject source = Store.config.getJSONObject(kind);
			JSONObject out = new JSONObject();
			Iterator<?> keys = source.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject item = source.getJSONObject(key);
				out.put(key, new JSONObject().put("icon", Store.url(item.optString("icon")))
						.put("name", item.optString("name")));
			}
			data.put(kind, out);
		}
		return Api.ok(data);
	}
}
