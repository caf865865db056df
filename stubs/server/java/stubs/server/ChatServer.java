package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dravitix.player.model.ChatModel;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.Constants;

import stubs.server.ApiServer.Req;

/**
 * Server stand-in for the chat socket at Constants.CHAT_HOST:CHAT_PORT. Each line is the Base64
 * text of a ChatModel. A heartbeat (msgtype 1) registers its sender's connection; any other
 * message goes, as the same line, to its toid's connection, or is kept until that member asks
 * m=api&c=im&a=offline.
 */
public class ChatServer {
	private static ServerSocket server;
	private static final Map<String, Socket> online = new HashMap<String, Socket>();
	private static final Map<String, List<String>> kept = new HashMap<String, List<String>>();

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket(Constants.CHAT_PORT, 50, InetAddress.getByName(Constants.CHAT_HOST));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final ServerSocket listening = server;
		Thread accept = new Thread("chat-accept") {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try {
						serve(listening.accept());
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		try {
			server.close();
			for (Socket socket : online.values()) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		server = null;
		online.clear();
		kept.clear();
	}

	private static void serve(final Socket socket) {
		Thread connection = new Thread("chat-connection") {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						if (line.trim().length() > 0) {
							receive(socket, line.trim());
						}
					}
				} catch (IOException e) {
					// the connection ended
				} finally {
					synchronized (ChatServer.class) {
						online.values().remove(socket);
					}
				}
			}
		};
		connection.setDaemon(true);
		connection.start();
	}

	private static synchronized void receive(Socket from, String line) throws IOException {
		ChatModel model = new ChatModel(new String(Base64.decode(line), "UTF-8"));
		if (model.getMsgtype() == 1) {
			online.put(model.getFid(), from);
			return;
		}
		Socket to = online.get(model.getToid());
		if (to != null) {
			try {
				OutputStream out = to.getOutputStream();
				out.write((line + "\n").getBytes("UTF-8"));
				out.flush();
				return;
			} catch (IOException e) {
				online.remove(model.getToid());
			}
		}
		List<String> list = kept.get(model.getToid());
		if (list == null) {
			list = new ArrayList<String>();
			kept.put(model.getToid(), list);
		}
		list.add(line);
	}

	public static synchronized boolean online(String memberid) {
		return online.containsKey(memberid);
	}

	/**
	 * The messages kept for a member (memberid, else the caller), handed over once, with the
	 * member's friend, follow and fan counts.
	 */
	static synchronized JSONObject offline(Req r) throws JSONException {
		String id = r.get("memberid").length() > 0 ? r.get("memberid") : r.me;
		List<String> list = kept.remove(id);
		return Api.ok(new JSONArray(list == null ? new ArrayList<String>() : list))
				.put("friend_total", SocialApi.related(id, 1).size())
				.put("guanzhu_total", SocialApi.related(id, 2).size())
				.put("fensi_total", SocialApi.related(id, 3).size());
	}
}
