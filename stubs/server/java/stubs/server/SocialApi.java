package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in: the social calls. A like (mylike type 1) is a follow, two of them make
 * friends; type 2 is a dislike. Also the album and the timeline ("dynamics").
 */
class SocialApi {

	static JSONObject like(String from, String to) {
		for (JSONObject like : Store.all("likes", "fromid", from)) {
			if (like.optString("toid").equals(to)) {
				return like;
			}
		}
		return null;
	}

	private static boolean likes(String from, String to) {
		JSONObject like = like(from, to);
		return like != null && like.optString("type").equals("1");
	}

	/** op.is_friend of other as me sees them: 1 friends, 2 I like them, 3 they like me, else 0. */
	static int relation(String me, String other) {
		boolean mine = likes(me, other);
		boolean theirs = likes(other, me);
		return mine && theirs ? 1 : mine ? 2 : theirs ? 3 : 0;
	}

	/** Members in a friend list: 1 friends, 2 whom I like, 3 who like me. */
	static List<String> related(String me, int type) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject m : Store.list("members")) {
			String id = m.optString("memberid");
			int relation = relation(me, id);
			if (!id.equals(me) && (type == 1 ? relation == 1 : type == 2 ? likes(me, id) : likes(id, me))) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** The caller likes (type 1) or dislikes (type 2) fid; a later choice replaces the earlier. */
	static JSONObject mylike(Req r) throws JSONException {
		if (Api.member(r.me) == null) {
			return Api.guest();
		}
		if (Api.member(r.get("fid")) == null) {
			return Api.reply(500, "用户不存在");
		}
		JSONObject like = like(r.me, r.get("fid"));
		if (like == null) {
			like = Store.add("likes", "id", new JSONObject().put("fromid", r.me).put("toid", r.get("fid")));
		}
		like.put("type", r.get("type")).put("createtime", Store.stamp());
		return Api.reply(200, r.get("type").equals("1") ? "喜欢成功" : "已标记不喜欢");
	}

	/** A page of the caller's friends, follows or fans (type 1, 2, 3), filtered by q in the nick. */
	static JSONObject friendlists(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int type = r.getInt("type", 1);
		for (String id : related(r.me, type)) {
			JSONObject m = Api.member(id);
			if (!m.optString("nick").contains(r.get("q"))) {
				continue;
			}
			JSONObject like = type == 3 ? like(id, r.me) : like(r.me, id);
			list.add(new JSONObject().put("id", like.optString("id")).put("fromid", r.me).put("toid", id)
					.put("position", m.optString("location")).put("createtime", like.optLong("createtime"))
					.put("toid_detail", Api.brief(id).put("chat_online", ChatServer.online(id) ? 1 : 0)));
		}
		return Api.ok(Api.page(list, r, 20));
	}

	/** Ends a friendship or follow (the caller's like), or removes a fan (type 3, their like). */
	static JSONObject friendDelete(Req r) throws JSONException {
		JSONObject like = r.get("type").equals("3") ? like(r.get("fid"), r.me) : like(r.me, r.get("fid"));
		if (like == null) {
			return Api.reply(500, "不在列表中");
		}
		Store.list("likes").remove(like);
		return Api.reply(200, "删除成功");
	}

	/**
	 * Members of a gender (1 or 2; 0 everyone) that the caller has neither liked nor passed yet,
	 * ten at a time.
	 */
	static JSONObject tjMember(Req r) throws JSONException {
		JSONArray data = new JSONArray();
		boolean everyone = r.get("gender").length() == 0 || r.get("gender").equals("0");
		for (JSONObject m : Store.list("members")) {
			String id = m.optString("memberid");
			if (id.equals(r.me) || like(r.me, id) != null || data.length() >= 10
					|| !(everyone || m.optString("gender").equals(r.get("gender")))) {
				continue;
			}
			data.put(new JSONObject().put("memberid", id).put("nick", m.optString("nick"))
					.put("age", m.optString("age")).put("headface", Store.url(m.optString("headface")))
					.put("sign", m.optString("sign")).put("friend_num", String.valueOf(related(id, 1).size()))
					.put("photos_num", String.valueOf(Store.all("photos", "memberid", id).size()))
					.put("share_num", String.valueOf(Store.all("dynamics", "memberid", id).size())));
		}
		return Api.ok(data);
	}

	/** A member's album (memberid, else the caller's), newest first. */
	static JSONObject photos(Req r) throws JSONException {
		String id = r.get("memberid").length() > 0 ? r.get("memberid") : r.me;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : Api.newest(Store.all("photos", "memberid", id))) {
			list.add(new JSONObject().put("id", p.optString("id")).put("memberid", id)
					.put("url", Store.url(p.optString("url"))).put("createtime", p.optLong("createtime")));
		}
		return Api.ok(Api.page(list, r, 20));
	}

	static JSONObject photoDelete(Req r) throws JSONException {
		return remove("photos", r.get("id"), r.me);
	}

	private static JSONObject remove(String kind, String id, String me) throws JSONException {
		JSONObject item = Store.find(kind, "id", id);
		if (item == null || !item.optString("memberid").equals(me)) {
			return Api.reply(500, "删除失败");
		}
		Store.list(kind).remove(item);
		return Api.reply(200, "删除成功");
	}

	/** A member's timeline (memberid, else the caller's), newest first, each with its comments. */
	static JSONObject dynamics(Req r) throws JSONException {
		String id = r.get("memberid").length() > 0 ? r.get("memberid") : r.me;
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat label = new SimpleDateFormat("M月-dd");
		String today = day.format(new Date());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : Api.newest(Store.all("dynamics", "memberid", id))) {
			Date date = new Date(d.getLong("createtime") * 1000);
			JSONArray comments = new JSONArray();
			List<JSONObject> own = Api.newest(Store.all("comments", "commentid", d.optString("id")));
			for (int i = own.size() - 1; i >= 0; i--) {
				comments.put(Api.ci(own.get(i), r.me));
			}
			list.add(new JSONObject().put("id", d.optString("id")).put("memberid", id)
					.put("createtime", day.format(date).equals(today) ? "今天" : label.format(date))
					.put("targetid", "").put("timeline_id", d.optString("id")).put("type", d.optString("type"))
					.put("type_url", Store.url(d.optString("type_url"))).put("content", d.optString("content"))
					.put("times", d.optString("times")).put("type_url1", Store.url(d.optString("type_url1")))
					.put("comment_lists", comments));
		}
		return Api.ok(Api.page(list, r, 10));
	}

	static JSONObject dynamicDelete(Req r) throws JSONException {
		JSONObject reply = remove("dynamics", r.get("id"), r.me);
		if (reply.getInt("result") == 200) {
			Store.list("comments").removeAll(Store.all("comments", "commentid", r.get("id")));
		}
		return reply;
	}

	/**
	 * Posts to the caller's timeline: text, a voice clip ("fileurl", times seconds) and a photo
	 * ("fileurl1"), which also goes into the album.
	 */
	static JSONObject dynamicAdd(Req r) throws JSONException {
		if (Api.member(r.me) == null) {
			return Api.guest();
		}
		String voice = r.files.get("fileurl");
		String photo = r.files.get("fileurl1");
		if (r.get("content").length() == 0 && voice == null && photo == null) {
			return Api.reply(500, "内容不能为空");
		}
		long now = Store.stamp();
		JSONObject d = Store.add("dynamics", "id", new JSONObject().put("memberid", r.me)
				.put("type", r.get("type")).put("content", r.get("content"))
				.put("type_url", voice == null ? "" : voice).put("type_url1", photo == null ? "" : photo)
				.put("times", voice == null ? "0" : r.get("times")).put("createtime", now));
		if (photo != null) {
			Store.add("photos", "id", new JSONObject().put("memberid", r.me).put("url", photo).put("createtime", now));
		}
		return Api.reply(200, "发布成功").put("data", new JSONObject().put("id", d.getString("id")));
	}
}
