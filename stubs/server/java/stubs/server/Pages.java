package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in: the web pages the app opens in HelpActivity. help.html and huodong.html are
 * the pages appinit's app_url names; app.html?id= describes a recommended app; applogin.html is
 * the account login: its form posts username and password back to it, and on success the page
 * hands the member to the app by calling the page's JavaScript interface
 * window.bale.login(text), with text the get_memberinfo reply for that member.
 */
class Pages {

	static String page(String name, Req r) throws JSONException {
		if (name.equals("help.html") || name.equals("huodong.html")) {
			JSONObject page = Store.config.getJSONObject("pages").getJSONObject(name.replace(".html", ""));
			StringBuilder body = new StringBuilder();
			JSONArray lines = page.getJSONArray("body");
			for (int i = 0; i < lines.length(); i++) {
				body.append("<p>").append(escape(lines.getString(i))).append("</p>\n");
			}
			return html(page.getString("title"), body.toString());
		}
		if (name.equals("app.html")) {
			JSONObject app = Store.find("apps", "appid", r.get("id"));
			return app == null ? null : html(app.optString("title"), "<img src=\""
					+ Store.url(app.optString("cover")) + "\"/><p>" + escape(app.optString("introduce")) + "</p>");
		}
		if (name.equals("applogin.html")) {
			return login(r);
		}
		return null;
	}

	private static String login(Req r) throws JSONException {
		String form = "<form method=\"post\" action=\"applogin.html\">\n"
				+ "<p>帐号 <input name=\"username\" value=\"" + escape(r.get("username")) + "\"/></p>\n"
				+ "<p>密码 <input name=\"password\" type=\"password\"/></p>\n"
				+ "<p><input type=\"submit\" value=\"登录\"/></p>\n</form>";
		if (!r.params.containsKey("username")) {
			return html("登录", form);
		}
		JSONObject m = r.get("username").length() == 0 ? null : Store.find("members", "account", r.get("username"));
		if (m == null || !m.optString("password").equals(r.get("password"))) {
			return html("登录", "<p>帐号或密码错误</p>\n" + form);
		}
		String reply = Api.ok(MemberApi.userInfo(m, m.getString("memberid"))).toString();
		return html("登录成功", "<p>登录成功，" + escape(m.optString("nick")) + "</p>\n"
				+ "<script>window.bale.login(" + JSONObject.quote(reply) + ");</script>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + escape(title)
				+ "</title></head>\n<body>\n<h3>" + escape(title) + "</h3>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
