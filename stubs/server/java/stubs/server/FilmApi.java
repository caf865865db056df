package stubs.server;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.Constants;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in: the film calls (detail, comments and posting them, more, search, likes,
 * shares, favourites, VIP cards and the pay order).
 */
class FilmApi {
	/** Comment types by list: 5 = a film's (text 1, voice 2 or 11), 6 = an artist's (3, 4). */
	private static final List<String> FILM_TYPES = Arrays.asList("1", "2", "11");
	private static final List<String> ARTIST_TYPES = Arrays.asList("3", "4");
	private static final List<String> VOICE_TYPES = Arrays.asList("2", "4", "11");
	private static KeyPair payKey;

	/**
	 * m=movie&c=api&a=movie_detail&moiveid=..&lasttime=..: the film as
	 * JsonParse.getVideoDetailInfo(true, ..) reads it; update_status "0" when nothing changed
	 * since lasttime.
	 */
	static JSONObject detail(Req r) throws JSONException {
		JSONObject f = Api.film(r.get("moiveid"));
		if (f == null) {
			return Api.reply(500, "影片不存在");
		}
		JSONObject reply = new JSONObject().put("result", 200);
		long time = f.optLong("uptime");
		if (r.get("lasttime").length() > 0 && Long.parseLong(r.get("lasttime")) >= time) {
			return reply.put("update_status", "0");
		}
		JSONObject o = new JSONObject();
		String[] keys = { "movieid", "catid", "tags", "typeid", "name", "title", "subtitle", "year",
				"rank", "note", "introduce", "listorder" };
		for (String key : keys) {
			o.put(key, f.optString(key));
		}
		JSONArray cast = new JSONArray();
		JSONArray names = new JSONArray();
		JSONArray ids = f.getJSONArray("actors");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject artist = Api.artist(ids.getString(i));
			cast.put(Api.ai(artist));
			names.put(artist.optString("truename"));
		}
		JSONArray recommend = new JSONArray();
		for (JSONObject other : Store.all("films", "catid", f.optString("catid"))) {
			if (other != f) {
				recommend.put(new JSONObject().put("movieid", other.optString("movieid"))
						.put("name", other.optString("title")).put("cover", Store.url(other.optString("cover"))));
			}
		}
		JSONArray comments = new JSONArray();
		for (JSONObject c : Api.newest(comments(f.optString("movieid"), FILM_TYPES))) {
			if (comments.length() < Constants.LIMIT) {
				comments.put(Api.ci(c, r.me));
			}
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < f.getJSONArray("images").length(); i++) {
			images.put(Store.url(f.getJSONArray("images").getString(i)));
		}
		JSONArray plays = new JSONArray();
		JSONArray episodes = f.getJSONArray("episodes");
		for (int i = 0; i < episodes.length(); i++) {
			JSONObject e = new JSONObject(episodes.getJSONObject(i).toString());
			plays.put(e.put("cover", Store.url(e.optString("cover"))).put("playurl", Store.url(e.optString("playurl"))));
		}
		o.put("cover", Store.url(f.optString("cover"))).put("poster", Store.url(f.optString("poster")))
				.put("createtime", f.optLong("createtime")).put("lasttime", time)
				.put("ispay", f.optInt("ispay"))
				.put("pay_url", f.optInt("ispay") == 1 ? Constants.PAYURL + "?m=member&c=api&a=get_cardtype&type=2" : "")
				.put("actorlist", cast).put("actor", names).put("company", f.getJSONArray("company"))
				.put("director", f.getJSONArray("director")).put("recommend", recommend)
				.put("comment_lists", comments).put("images", images).put("playinfo", plays);
		return reply.put("update_status", String.valueOf(time)).put("data", o);
	}

	static List<JSONObject> comments(String contentid, List<String> types) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : Store.all("comments", "contentid", contentid)) {
			if (types == null || types.contains(c.optString("type"))) {
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Comments newest first: of contentid (type 5 a film's, 6 an artist's), or with contentid 0
	 * the caller's own comments on films and artists.
	 */
	static JSONObject commentList(Req r) throws JSONException {
		List<JSONObject> list;
		if (r.get("contentid").equals("0")) {
			list = new ArrayList<JSONObject>();
			for (JSONObject c : Store.all("comments", "userid", r.me)) {
				if (!c.has("commentid")) {
					list.add(c);
				}
			}
		} else {
			String type = r.get("type");
			list = comments(r.get("contentid"), type.equals("5") ? FILM_TYPES : type.equals("6") ? ARTIST_TYPES : null);
		}
		JSONArray data = new JSONArray();
		JSONArray page = Api.page(Api.newest(list), r, Constants.LIMIT);
		for (int i = 0; i < page.length(); i++) {
			data.put(Api.ci(page.getJSONObject(i), r.me));
		}
		return Api.ok(data);
	}

	/**
	 * Posts a comment by the caller on a film, an artist, or (with commentid, fromid and toid) a
	 * timeline item; a voice comment (type 2, 4, 11) brings its "voiceurl" file.
	 */
	static JSONObject publisher(Req r) throws JSONException {
		if (Api.member(r.me) == null) {
			return Api.guest();
		}
		String type = r.get("type");
		String voice = r.files.get("voiceurl");
		if (VOICE_TYPES.contains(type) ? voice == null : r.get("content").length() == 0) {
			return Api.reply(500, VOICE_TYPES.contains(type) ? "没有录音" : "评论内容不能为空");
		}
		JSONObject c = new JSONObject().put("userid", r.me).put("contentid", r.get("contentid"))
				.put("type", type).put("content", r.get("content")).put("voiceurl", voice == null ? "" : voice)
				.put("voicetime", r.get("voicetime").length() > 0 ? r.get("voicetime") : "0")
				.put("createtime", Store.stamp()).put("status", "1");
		if (r.params.containsKey("commentid")) {
			c.put("commentid", r.get("commentid")).put("fromid", r.me).put("toid", r.get("toid"));
		}
		Store.add("comments", "id", c);
		JSONObject target = Api.film(r.get("contentid"));
		if (target != null) {
			Store.touch(target);
			MemberApi.footprint(r.me, 2, r.get("contentid"), "", "", "");
		} else if ((target = Api.artist(r.get("contentid"))) != null) {
			Store.touch(target);
			MemberApi.footprint(r.me, 1, r.get("contentid"), "", "", "");
		}
		return Api.reply(200, "评论成功").put("data", Api.ci(c, r.me));
	}

	/** A category's films, newest first. */
	static JSONObject lists(Req r) throws JSONException {
		JSONArray data = new JSONArray();
		JSONArray page = Api.page(Api.newest(Store.all("films", "catid", r.get("catid"))), r, 10);
		for (int i = 0; i < page.length(); i++) {
			data.put(Api.nv(page.getJSONObject(i)));
		}
		return Api.ok(data);
	}

	/**
	 * Films matching q in title, cast, director or synopsis: "lists" a page of them, "bale" the
	 * first three whose title matches.
	 */
	static JSONObject search(Req r) throws JSONException {
		String q = r.get("q").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray bale = new JSONArray();
		for (JSONObject f : Store.list("films")) {
			String director = Api.join(f.getJSONArray("director"), " ");
			JSONObject item = new JSONObject().put("id", f.optString("movieid"))
					.put("title", f.optString("title")).put("letv_video_unique", "")
					.put("description", f.optString("description")).put("director", director)
					.put("staring", Api.actors(f)).put("score", f.optString("rank"))
					.put("thumb", Store.url(f.optString("cover"))).put("vduration_change", f.optString("vduration"));
			String text = (f.optString("title") + " " + f.optString("pinyin") + " " + director + " "
					+ Api.actors(f) + " " + f.optString("description")).toLowerCase();
			if (q.length() > 0 && text.contains(q)) {
				found.add(item);
				if (f.optString("title").toLowerCase().contains(q) && bale.length() < 3) {
					bale.put(item);
				}
			}
		}
		return Api.ok(new JSONObject().put("bale", bale).put("lists", Api.page(found, r, 10)));
	}

	/** A like (support) or share of a film or artist (its id comes as memberid): new counts. */
	static JSONObject count(Req r, String field) throws JSONException {
		JSONObject target = Api.film(r.get("memberid"));
		if (target == null) {
			target = Api.artist(r.get("memberid"));
		}
		if (target == null) {
			return Api.reply(500, "内容不存在");
		}
		target.put(field, target.optInt(field) + 1);
		Store.touch(target);
		return Api.ok(new JSONObject().put("likes", target.optString("likes"))
				.put("share_number", target.optString("share_number")).put("views", target.optString("views")));
	}

	/** Adds a favourite (type 1 film, 2 artist, contentid) or deletes the caller's ids "a,b". */
	static JSONObject favoriteAction(Req r) throws JSONException {
		if (Api.member(r.me) == null) {
			return Api.guest();
		}
		String type = r.get("type");
		if (r.get("action").equals("delete")) {
			List<String> ids = Arrays.asList(r.get("id").split(","));
			Iterator<JSONObject> it = Store.list("favorites").iterator();
			while (it.hasNext()) {
				JSONObject fav = it.next();
				if (ids.contains(fav.optString("id")) && fav.optString("userid").equals(r.me)) {
					it.remove();
				}
			}
			return Api.reply(200, "删除成功").put("data", new JSONObject().put("id", r.get("id")).put("type", type));
		}
		String id = r.get("contentid");
		if ((type.equals("1") ? Api.film(id) : Api.artist(id)) == null) {
			return Api.reply(500, "内容不存在");
		}
		for (JSONObject fav : Store.all("favorites", "userid", r.me)) {
			if (fav.optString("type").equals(type) && fav.optString("contentid").equals(id)) {
				return Api.reply(500, "已经收藏过了");
			}
		}
		JSONObject fav = Store.add("favorites", "id", new JSONObject().put("userid", r.me).put("type", type)
				.put("contentid", id).put("createtime", Store.stamp()));
		return Api.reply(200, "收藏成功").put("data", new JSONObject().put("id", fav.getString("id"))
				.put("createtime", fav.optString("createtime")).put("type", type).put("contentid", id));
	}

	/** The caller's favourites, newest first: type 3 films, 2 artists. */
	static JSONObject favoriteLists(Req r) throws JSONException {
		String type = r.get("type").equals("3") ? "1" : "2";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject fav : Api.newest(Store.all("favorites", "userid", r.me))) {
			if (!fav.optString("type").equals(type)) {
				continue;
			}
			String id = fav.optString("contentid");
			JSONObject item = new JSONObject().put("id", fav.optString("id")).put("type", type)
					.put("contentid", id).put("email", "");
			JSONObject f = Api.film(id);
			JSONObject a = Api.artist(id);
			if (type.equals("1") && f != null) {
				list.add(item.put("title", f.optString("title")).put("subtitle", f.optString("subtitle"))
						.put("cover", Store.url(f.optString("cover"))).put("likes", f.optString("likes"))
						.put("share_number", f.optString("share_number"))
						.put("comment_number", String.valueOf(comments(id, FILM_TYPES).size())));
			} else if (type.equals("2") && a != null) {
				JSONObject info = Api.ai(a);
				list.add(item.put("truename", info.optString("truename")).put("avatar", info.optString("avatar"))
						.put("likes", info.optString("likes")).put("share_number", info.optString("share_number"))
						.put("comment_number", info.optString("comment_number")));
			}
		}
		return Api.ok(Api.page(list, r, Constants.LIMIT));
	}

	/** The VIP cards on sale. */
	static JSONObject cards(Req r) throws JSONException {
		return Api.ok(new JSONArray(Store.list("cards")));
	}

	/**
	 * A pay order for a card (type): kept unpaid in the store, answered (result 1) with the order
	 * text for the Alipay client and its RSA signature.
	 */
	static JSONObject alipay(Req r) throws Exception {
		if (Api.member(r.me) == null) {
			return Api.guest();
		}
		JSONObject card = Store.find("cards", "type", r.get("type"));
		if (card == null) {
			return Api.reply(500, "没有这种会员卡");
		}
		JSONObject order = Store.add("orders", "id", new JSONObject().put("memberid", r.me)
				.put("cardtype", r.get("type")).put("total_fee", card.optString("now_price"))
				.put("status", "0").put("createtime", Store.stamp()));
		String link = "partner=\"dravitix\"&out_trade_no=\"" + order.getString("id") + "\"&subject=\""
				+ card.optString("title") + "\"&body=\"" + card.optString("desc") + "\"&total_fee=\""
				+ card.optString("now_price") + "\"&notify_url=\"" + Constants.PAYURL + "\"";
		if (payKey == null) {
			payKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(payKey.getPrivate());
		signature.update(link.getBytes("UTF-8"));
		return Api.reply(1, "下单成功").put("data", new JSONObject().put("linkstring", link)
				.put("sign", Base64.encode(signature.sign())));
	}
}
