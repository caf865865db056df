package stubs.server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dravitix.player.utils.Constants;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in: the artist calls (the artist and film syncs, an artist's page and counts) and
 * deleting one's own comment.
 */
class ArtistApi {

	/** The artists added and changed since lasttime, in JsonParse.getArtList's shape. */
	static JSONObject artlist(Req r) throws JSONException {
		return sync(r, "artists", false);
	}

	/** The films added and changed since lasttime, in JsonParse.getMovieList's shape. */
	static JSONObject movielist(Req r) throws JSONException {
		return sync(r, "films", true);
	}

	/**
	 * update_status is the newest change; "0" when there is none after lasttime. An item taken
	 * off the server is kept in "deleted" ({kind, id}) and sent under "delete".
	 */
	private static JSONObject sync(Req r, String kind, boolean films) throws JSONException {
		long lasttime = lasttime(r);
		List<JSONObject> deleted = Store.all("deleted", "kind", kind);
		long time = Math.max(Store.newest(Store.list(kind)), Store.newest(deleted));
		if (lasttime >= time) {
			return new JSONObject().put("update_status", "0");
		}
		JSONArray add = new JSONArray();
		JSONArray update = new JSONArray();
		for (JSONObject item : Store.list(kind)) {
			if (item.optLong("uptime") > lasttime) {
				(item.optLong("createtime") > lasttime ? add : update).put(films ? Api.ri(item) : Api.ai(item));
			}
		}
		JSONArray delete = new JSONArray();
		for (JSONObject item : deleted) {
			if (item.optLong("uptime") > lasttime) {
				delete.put(item.optString("id"));
			}
		}
		return new JSONObject().put("update_status", String.valueOf(time)).put("data",
				new JSONObject().put("add", add).put("update", update).put("delete", delete));
	}

	private static long lasttime(Req r) {
		try {
			return Long.parseLong(r.get("lasttime"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * An artist's page: the artist with the newest fan comments, album, works and tags; "0" when
	 * unchanged since lasttime. Each call counts a view.
	 */
	static JSONObject artshow(Req r) throws JSONException {
		JSONObject a = Api.artist(r.get("id"));
		if (a == null) {
			return Api.reply(500, "影人不存在");
		}
		a.put("views", a.optInt("views") + 1);
		if (lasttime(r) >= a.optLong("uptime")) {
			return new JSONObject().put("update_status", "0");
		}
		JSONObject data = Api.ai(a);
		JSONArray comments = new JSONArray();
		for (JSONObject c : Api.newest(Api.artistComments(a.optString("id")))) {
			if (comments.length() < Constants.LIMIT) {
				comments.put(Api.ci(c, r.me));
			}
		}
		JSONArray album = new JSONArray();
		JSONArray pics = a.getJSONArray("album");
		for (int i = 0; i < pics.length(); i++) {
			JSONObject pic = pics.getJSONObject(i);
			album.put(new JSONObject().put("id", pic.optString("id")).put("cover", Store.url(pic.optString("cover")))
					.put("createtime", pic.optLong("createtime")));
		}
		JSONArray works = new JSONArray();
		for (JSONObject f : Store.list("films")) {
			if (f.getJSONArray("actors").toString().contains("\"" + a.optString("id") + "\"")) {
				works.put(Api.ri(f));
			}
		}
		data.put("comment_lists", comments).put("album", album).put("daibiaozuo_lists", works);
		return new JSONObject().put("update_status", a.optString("uptime")).put("data", data);
	}

	/** An artist's current counts (its id comes as memberid). */
	static JSONObject realtime(Req r) throws JSONException {
		JSONObject a = Api.artist(r.get("memberid"));
		if (a == null) {
			return Api.reply(500, "影人不存在");
		}
		return Api.ok(new JSONObject().put("likes", a.optInt("likes")).put("share_number", a.optInt("share_number"))
				.put("views", a.optInt("views")).put("comment_number", Api.artistComments(a.optString("id")).size()));
	}

	/** Deletes one of the caller's comments. */
	static JSONObject deleteComment(Req r) throws JSONException {
		JSONObject c = Store.find("comments", "id", r.get("commentid"));
		if (c == null || !c.optString("userid").equals(r.me)) {
			return Api.reply(500, "评论不存在");
		}
		Store.list("comments").remove(c);
		for (JSONObject target : Arrays.asList(Api.film(c.optString("contentid")), Api.artist(c.optString("contentid")))) {
			if (target != null) {
				Store.touch(target);
			}
		}
		return Api.reply(200, "删除成功");
	}
}
