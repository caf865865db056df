/*
 * Routes each request by its "a" parameter through a chain of string checks to one handler, and a
 * name that matches none gets a 404 reply. "offline" only matches when "c" is also "im". The
 * helpers build the common reply envelope: "result", "msg" and "message", plus "data" on success.
 * Other helpers page lists by the request's start and limit, sort records newest first, and turn
 * stored films, artists, members and comments into the objects the client parses.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in: dispatch of the API calls on "a", and the reply pieces several endpoints
 * share, in the shapes parse/JsonParse reads.
 */
class Api {

	static JSONObject call(Req r) throws Exception {
		String a = r.get("a");
		// start and home
		if (a.equals("ad")) return HomeApi.ad(r);
		if (a.equals("appinit")) return HomeApi.appinit(r);
		if (a.equals("baletv_videos")) return HomeApi.videos(r);
		if (a.equals("like_rank")) return HomeApi.likeRank(r);
		if (a.equals("app_version")) return HomeApi.version(r);
		if (a.equals("api_config")) return HomeApi.config(r);
		// member
		if (a.equals("callback_token")) return MemberApi.callbackToken(r);
		if (a.equals("get_memberinfo")) return MemberApi.memberInfo(r);
		if (a.equals("bind")) return MemberApi.bind(r);
		if (a.equals("edit_headface")) return MemberApi.editHeadface(r);
		if (a.equals("upload_voice")) return MemberApi.uploadVoice(r);
		if (a.equals("edit_info")) return MemberApi.editInfo(r);
		if (a.equals("history_lists")) return MemberApi.history(r);
		if (a.equals("show_log")) return MemberApi.showLog(r);
		if (a.equals("recommand_app")) return MemberApi.apps(r);
		// films
		if (a.equals("movie_detail")) return FilmApi.detail(r);
		if (a.equals("commentlist")) return FilmApi.commentList(r);
		if (a.equals("publisher")) return FilmApi.publisher(r);
		if (a.equals("baletv_lists")) return FilmApi.lists(r);
		if (a.equals("baletv_search")) return FilmApi.search(r);
		if (a.equals("support")) return FilmApi.count(r, "likes");
		if (a.equals("share")) return FilmApi.count(r, "share_number");
		if (a.equals("favorite_action")) return FilmApi.favoriteAction(r);
		if (a.equals("favorite_lists")) return FilmApi.favoriteLists(r);
		if (a.equals("get_cardtype")) return FilmApi.cards(r);
		if (a.equals("alipay")) return FilmApi.alipay(r);
		// artists and comments
		if (a.equals("artlist")) return ArtistApi.artlist(r);
		if (a.equals("movielist")) return ArtistApi.movielist(r);
		if (a.equals("artshow")) return ArtistApi.artshow(r);
		if (a.equals("art_realtime")) return ArtistApi.realtime(r);
		if (a.equals("delete_comment")) return ArtistApi.deleteComment(r);
		// social
		if (a.equals("mylike")) return SocialApi.mylike(r);
		if (a.equals("friendlists")) return SocialApi.friendlists(r);
		if (a.equals("friend_delete")) return SocialApi.friendDelete(r);
		if (a.equals("tj_member")) return SocialApi.tjMember(r);
		if (a.equals("member_photo_lists")) return SocialApi.photos(r);
		if (a.equals("member_photo_delete")) return SocialApi.photoDelete(r);
		if (a.equals("dynamic_lists")) return SocialApi.dynamics(r);
		if (a.equals("dynamic_delete")) return SocialApi.dynamicDelete(r);
		if (a.equals("dynamic_add")) return SocialApi.dynamicAdd(r);
		if (a.equals("offline") && r.get("c").equals("im")) return ChatServer.offline(r);
		return reply(404, "没有这个接口: " + a);
	}

	/** {"result":code,"msg":..}; "message" carries the same text, as ArtInfoActivity reads it. */
	static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("result", code).put("msg", msg).put("message", msg);
	}

	static JSONObject ok(Object data) throws JSONException {
		return reply(200, "成功").put("data", data);
	}

	static JSONObject guest() throws JSONException {
		return reply(500, "请先登录");
	}

	/** The items of a list from start, at most limit of them. */
	static JSONArray page(List<JSONObject> list, Req r, int limit) {
		JSONArray array = new JSONArray();
		int start = Math.max(0, r.getInt("start", 0));
		limit = r.getInt("limit", limit);
		for (int i = start; i < list.size() && i < start + limit; i++) {
			array.put(list.get(i));
		}
		return array;
	}

	/** Newest first by createtime. */
	static List<JSONObject> newest(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("createtime"), a.optLong("createtime"));
			}
		});
		return sorted;
	}

	static JSONObject member(String id) {
		return Store.find("members", "memberid", id);
	}

	static JSONObject film(String id) {
		return Store.find("films", "movieid", id);
	}

	static JSONObject artist(String id) {
		return Store.find("artists", "id", id);
	}

	/** Texts of a JSON array joined with sep. */
	static String join(JSONArray array, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; array != null && i < array.length(); i++) {
			sb.append(i > 0 ? sep : "").append(array.optString(i));
		}
		return sb.toString();
	}

	/** A film as JsonParse.getNewVideo reads it (home lists, more, banner). */
	static JSONObject nv(JSONObject f) throws JSONException {
		return new JSONObject().put("id", f.optString("movieid")).put("title", f.optString("title"))
				.put("subtitle", f.optString("subtitle")).put("description", f.optString("description"))
				.put("cover", Store.url(f.optString("cover"))).put("thumb", Store.url(f.optString("poster")))
				.put("inputtime", f.optLong("createtime")).put("vduration", f.optString("vduration"))
				.put("letv_video_id", "").put("letv_video_unique", "")
				.put("label_type", f.optString("label_type"));
	}

	/** A film as JsonParse.getRecommendInfo reads it (movielist, an artist's works). */
	static JSONObject ri(JSONObject f) throws JSONException {
		return new JSONObject().put("movieid", f.optString("movieid")).put("catid", f.optString("catid"))
				.put("cover", Store.url(f.optString("cover"))).put("name", f.optString("name"))
				.put("subtitle", f.optString("subtitle")).put("title", f.optString("title"))
				.put("company", join(f.optJSONArray("company"), " ")).put("createtime", f.optLong("createtime"))
				.put("rank", f.optString("rank")).put("year", f.optString("year"))
				.put("actor", actors(f)).put("shouzimu", f.optString("shouzimu")).put("status", 1);
	}

	/** The cast's names, space separated. */
	static String actors(JSONObject f) {
		StringBuilder sb = new StringBuilder();
		JSONArray ids = f.optJSONArray("actors");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject a = artist(ids.optString(i));
			if (a != null) {
				sb.append(sb.length() > 0 ? " " : "").append(a.optString("truename"));
			}
		}
		return sb.toString();
	}

	/** An artist as JsonParse.getActorInfo reads it; counts come from the store. */
	static JSONObject ai(JSONObject a) throws JSONException {
		JSONObject o = new JSONObject();
		String[] keys = { "id", "truename", "english_truename", "description", "resider", "birthplace",
				"birthdate", "stature", "astro", "weight", "is_index_position", "isposition",
				"recommend", "weibourl", "weibo_verified", "likes", "share_number", "views" };
		for (String key : keys) {
			o.put(key, a.optString(key));
		}
		return o.put("avatar", Store.url(a.optString("avatar")))
				.put("picture", Store.url(a.optString("picture")))
				.put("comment_number", String.valueOf(artistComments(a.optString("id")).size()))
				.put("tags", a.optJSONArray("tags"));
	}

	static List<JSONObject> artistComments(String id) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : Store.all("comments", "contentid", id)) {
			if (c.optString("type").equals("3") || c.optString("type").equals("4")) {
				list.add(c);
			}
		}
		return list;
	}

	/** {memberid, nick, headface, gender} of a member. */
	static JSONObject brief(String id) throws JSONException {
		JSONObject m = member(id);
		JSONObject o = new JSONObject().put("memberid", id);
		if (m != null) {
			o.put("nick", m.optString("nick")).put("headface", Store.url(m.optString("headface")))
					.put("gender", m.optString("gender"));
		}
		return o;
	}

	/**
	 * A comment as JsonParse.getCommentInfo reads it: the writer's current nick and head, and
	 * identity 2 for the caller's own comments (shown on the right), 1 for others'.
	 */
	static JSONObject ci(JSONObject c, String me) throws JSONException {
		JSONObject m = member(c.optString("userid"));
		JSONObject o = new JSONObject().put("id", c.optString("id")).put("userid", c.optString("userid"))
				.put("username", m == null ? "" : m.optString("nick"))
				.put("avatarurl", m == null ? "" : Store.url(m.optString("headface")))
				.put("contentid", c.optString("contentid")).put("type", c.optString("type"))
				.put("content", c.optString("content")).put("voiceurl", Store.url(c.optString("voiceurl")))
				.put("voicetime", c.optString("voicetime")).put("createtime", c.optString("createtime"))
				.put("status", c.optString("status"))
				.put("identity", c.optString("userid").equals(me) ? 2 : 1);
		if (c.has("fromid")) {
			o.put("from_memberinfos", brief(c.optString("fromid")));
			if (c.optString("toid").length() > 0) {
				o.put("to_memberinfos", brief(c.optString("toid")));
			}
		}
		return o;
	}
}
