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
 * Server stand-in: the member calls (sign-in, profile, head image, voice signature, account
 * edits, footprints, credits log, recommended apps).
 */
class MemberApi {
	private static final String[] INFO = { "nick", "gender", "age", "astro", "metier", "location",
			"sign", "xingqu", "introduce" };

	/** Finds the member bound to a QQ (type 3) or Sina (type 2) openid, or makes one. */
	static JSONObject callbackToken(Req r) throws JSONException {
		boolean qq = r.get("type").equals("3");
		String field = qq ? "qq_userid" : "weibo_userid";
		JSONObject m = Store.find("members", field, r.get("openid"));
		if (m == null) {
			m = new JSONObject().put(field, r.get("openid")).put("type", r.get("type"))
					.put("gender", "1").put("headface", "head_1.png").put("amount", "0.00")
					.put("isvip", "0").put("createtime", Store.stamp());
			Store.add("members", "memberid", m);
			m.put("nick", (qq ? "QQ用户" : "微博用户") + m.getString("memberid"));
		}
		return Api.ok(userInfo(m, m.getString("memberid")));
	}

	/** A member's profile: the one named by memberid, else the caller. */
	static JSONObject memberInfo(Req r) throws JSONException {
		String id = r.get("memberid").length() > 0 ? r.get("memberid") : r.me;
		if (id.equals("0")) {
			return Api.guest();
		}
		JSONObject m = Api.member(id);
		return m == null ? Api.reply(500, "用户不存在") : Api.ok(userInfo(m, r.me));
	}

	/** The member as JsonParse.getUserInfo reads it, with op.is_friend as seen by me. */
	static JSONObject userInfo(JSONObject m, String me) throws JSONException {
		String id = m.getString("memberid");
		JSONObject o = new JSONObject().put("userid", id);
		String[] keys = { "memberid", "type", "nick", "gender", "age", "introduce", "mobile", "astro",
				"sign", "metier", "xingqu", "qq_userid", "weibo_userid", "amount", "isvip", "location" };
		for (String key : keys) {
			o.put(key, m.optString(key));
		}
		int integral = 0;
		for (JSONObject log : Store.all("credits", "memberid", id)) {
			integral += Integer.parseInt(log.optString("integral"));
		}
		JSONObject grade = null;
		JSONArray grades = Store.config.getJSONArray("grades");
		for (int i = 0; i < grades.length(); i++) {
			if (integral >= grades.getJSONObject(i).getInt("min")) {
				grade = grades.getJSONObject(i);
			}
		}
		int comments = 0;
		for (JSONObject c : Store.all("comments", "userid", id)) {
			comments += c.has("commentid") ? 0 : 1;
		}
		List<JSONObject> steps = Api.newest(Store.all("footprints", "memberid", id));
		JSONArray dynamic = new JSONArray();
		for (JSONObject d : Api.newest(Store.all("dynamics", "memberid", id))) {
			if (d.optString("type_url1").length() > 0 && dynamic.length() < 3) {
				dynamic.put(new JSONObject().put("type_url1", Store.url(d.optString("type_url1"))));
			}
		}
		return o.put("headface", Store.url(m.optString("headface"))).put("identity", m.optInt("identity"))
				.put("integral", String.valueOf(integral)).put("comment_total", String.valueOf(comments))
				.put("history_lasttime", steps.isEmpty() ? "0" : steps.get(0).optString("createtime"))
				.put("sign_voice", Store.url(m.optString("sign_voice")))
				.put("grade", new JSONObject().put("grade", grade.optString("grade"))
						.put("icon", Store.url(grade.optString("icon"))))
				.put("op", new JSONObject().put("is_friend", SocialApi.relation(me, id)))
				.put("dynamic", dynamic);
	}

	/** Binds a QQ (type 3) or Sina (type 2) account to the caller. */
	static JSONObject bind(Req r) throws JSONException {
		JSONObject m = Api.member(r.me);
		if (m == null) {
			return Api.guest();
		}
		m.put(r.get("type").equals("3") ? "qq_userid" : "weibo_userid", r.get("openid"));
		Store.touch(m);
		return Api.ok(userInfo(m, r.me));
	}

	/** The head image: an uploaded "headface" file, or head_url, a photo already served. */
	static JSONObject editHeadface(Req r) throws JSONException {
		JSONObject m = Api.member(r.me);
		if (m == null) {
			return Api.guest();
		}
		String url = r.files.containsKey("headface") ? r.files.get("headface") : r.get("head_url");
		if (url.length() == 0 || url.equals("null")) {
			return Api.reply(500, "没有选择头像");
		}
		m.put("headface", url);
		Store.touch(m);
		footprint(r.me, 4, "", "更换了头像", url, "");
		return Api.reply(200, "头像修改成功").put("data", new JSONObject().put("headface", url));
	}

	/** The voice signature: the uploaded "voiceurl" file and its length in seconds. */
	static JSONObject uploadVoice(Req r) throws JSONException {
		JSONObject m = Api.member(r.me);
		if (m == null) {
			return Api.guest();
		}
		String url = r.files.get("voiceurl");
		if (url == null) {
			return Api.reply(500, "没有录音文件");
		}
		m.put("sign_voice", url).put("sign_voice_time", r.get("times"));
		Store.touch(m);
		footprint(r.me, 3, "", "更新了语音签名", url, r.get("times"));
		return Api.reply(200, "语音签名上传成功").put("data", new JSONObject().put("sign_voice", url));
	}

	/** The account fields the caller sent. */
	static JSONObject editInfo(Req r) throws JSONException {
		JSONObject m = Api.member(r.me);
		if (m == null) {
			return Api.guest();
		}
		for (String key : INFO) {
			if (r.params.containsKey(key)) {
				m.put(key, r.get(key));
			}
		}
		Store.touch(m);
		footprint(r.me, 7, "", "修改了个人资料", "", "");
		return Api.reply(200, "资料已保存").put("data", userInfo(m, r.me));
	}

	static void footprint(String me, int type, String id, String value, String url, String voicetime)
			throws JSONException {
		Store.add("footprints", "id", new JSONObject().put("memberid", me).put("timeline_type", type)
				.put("timeline_id", id).put("value", value).put("timeline_value", url)
				.put("timeline_voicetime", voicetime).put("createtime", Store.stamp()));
	}

	/** The caller's footprints, newest first: a commented artist (1) or film (2), and changes. */
	static JSONObject history(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		for (JSONObject s : Api.newest(Store.all("footprints", "memberid", r.me))) {
			int type = s.getInt("timeline_type");
			String value = s.optString("value");
			String url = Store.url(s.optString("timeline_value"));
			JSONObject a = type == 1 ? Api.artist(s.optString("timeline_id")) : null;
			JSONObject f = type == 2 ? Api.film(s.optString("timeline_id")) : null;
			if (a != null) {
				value = a.optString("truename");
				url = Store.url(a.optString("avatar"));
			} else if (f != null) {
				value = f.optString("title");
				url = Store.url(f.optString("cover"));
			}
			list.add(new JSONObject().put("id", s.optString("id")).put("memberid", r.me)
					.put("createtime", format.format(new Date(s.getLong("createtime") * 1000)))
					.put("targetid", s.optString("timeline_id")).put("timeline_id", s.optString("timeline_id"))
					.put("timeline_type", type).put("type", String.valueOf(type)).put("value", value)
					.put("timeline_value", url).put("timeline_voicetime", s.optString("timeline_voicetime")));
		}
		return Api.ok(Api.page(list, r, 10));
	}

	/** The caller's credits log: type 0 earned, 1 spent, 2 all. */
	static JSONObject showLog(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject log : Api.newest(Store.all("credits", "memberid", r.me))) {
			if (r.get("type").equals("2") || log.optString("type").equals(r.get("type"))) {
				list.add(new JSONObject().put("logid", log.optString("logid"))
						.put("integral", log.optString("integral")).put("bak", log.optString("bak"))
						.put("createtime", log.optString("createtime")));
			}
		}
		return Api.ok(Api.page(list, r, 10));
	}

	/** Recommended apps, in their order. */
	static JSONObject apps(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject app : Store.all("apps", "type", r.get("type"))) {
			list.add(new JSONObject().put("appid", app.optString("appid")).put("title", app.optString("title"))
					.put("introduce", app.optString("introduce")).put("cover", Store.url(app.optString("cover")))
					.put("url", Store.BASE + app.optString("url")).put("type", app.optString("type"))
					.put("order", app.optString("order")));
		}
		return Api.ok(new JSONObject().put("list", Api.page(list, r, 10)));
	}
}
