package com.dravitix.player.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.model.ChatHistory;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches offline messages for the current member and stores them as local chat records, with
 * the socket lines given as params (messages that came while no chat was open). On a JSON
 * error it skips everything after the failing step, so counters may be saved while messages are
 * not. Afterwards OFFLINEMSG (and FRIENDMSG when there are new friends or fans) tell the open
 * screens to refresh.
 */
public class GetOffLineMsgTask extends AsyncTask<Object, String, Object> {

	SqliteInterface sqliteManager;

	private boolean newFriends;

	public GetOffLineMsgTask() {
		this.sqliteManager = SqliteManager.getSqliteManager();
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	protected Object doInBackground(Object... params) {
		String memberid = FileUtils.getUserInfo().getMemberid();
		// A member id of "0" means nobody is logged in, so no request is made.
		if ("0".equals(memberid)) {
			return null;
		}
		for (Object line : params) {
			saveChat((String) line);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "api");
		map.put("c", "im");
		map.put("a", "offline");
		map.put("memberid", FileUtils.getUserInfo().getMemberid());
		map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
		String str = HttpClients.request2String(Constants.HOMEURL, map, null,
				"get", false);
		try {
			JSONObject obj = new JSONObject(str);
			SharedPreferences settings = BaleApplication.getInstance()
					.getSharedPreferences(Constants.NUMBER, Context.MODE_PRIVATE);
			// More friends or fans than last time are told to the friend list (FRIENDMSG).
			newFriends = obj.optInt("friend_total", 0) > settings.getInt("friend", 0)
					|| obj.optInt("fensi_total", 0) > settings.getInt("fensi", 0);
			SharedPreferences.Editor editor = settings.edit();
			// Counters are saved before the result code is checked, so they are written even when
			// result is not 200; missing fields become 0.
			editor.putInt("friend", obj.optInt("friend_total", 0));
			editor.putInt("guanzhu", obj.optInt("guanzhu_total", 0));
			editor.putInt("fensi", obj.optInt("fensi_total", 0));
			editor.commit();
			// Without a result field this defaults to 500, and the data array is then ignored.
			if (obj.optInt("result", 500) == 200) {
				JSONArray array = obj.getJSONArray("data");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// Each entry is a Base64 string that saveChat decodes into a ChatModel.
						saveChat(array.getString(i));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void saveChat(String chatText) {
		ChatModel model = new ChatModel(new String(Base64.decode(chatText)));
		// Only msgtype 0 is stored as a chat; other types are dropped.
		if (model.getMsgtype() == 0) {
			String key = sqliteManager.getChatKey(model.getFid());
			// Read before saving, so the history unread count is the earlier count plus this
			// message.
			int num = sqliteManager.getUnChatNumber(model.getFid());
			if (TextUtils.isEmpty(key)) {
				// Without an existing key, a new 32-character hex key is made by removing the
				// dashes from a random UUID.
				key = UUID.randomUUID().toString().replace("-", "");
			}
			model.setShowType(1);
			model.setKey(key);
			sqliteManager.saveChatDetail(model);
			ChatHistory history = new ChatHistory();
			history.setCreatetime(System.currentTimeMillis());
			history.setKey(key);
			history.setUnread(num + 1);
			history.setToid(model.getFid());
			history.setUserid(FileUtils.getUserInfo().getMemberid());
			sqliteManager.saveChatHistory(history);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		BaleApplication.getInstance().sendBroadcast(new Intent(Constants.OFFLINEMSG));
		if (newFriends) {
			BaleApplication.getInstance().sendBroadcast(new Intent(Constants.FRIENDMSG));
		}
	}
}
