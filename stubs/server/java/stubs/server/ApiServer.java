package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.XXTEA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Server stand-in for the app's HTTP API at Constants.HOMEURL (and Constants.PAYURL): one handler
 * that reads the query, url-encoded or multipart form, learns the member from _secdata, and
 * dispatches on "a"; it also serves the web pages (*.html) and files (/files/.../name, with
 * Range), uploads included. Every answer comes from {@link Store}.
 */
public class ApiServer {
	private static HttpServer server;
	private static ExecutorService executor;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			Store.load(new File(System.getProperty("stubs.data", "stubs/server/data")));
			URI uri = URI.create(Constants.HOMEURL);
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext("/", new Handler());
			executor = Executors.newCachedThreadPool();
			server.setExecutor(executor);
			server.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** One call: its parameters, the uploaded files (part name to stored URL) and the member. */
	static class Req {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> files = new HashMap<String, String>();
		/** The member behind _secdata, "0" for a guest. */
		String me = "0";

		String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.equals(URI.create(Constants.HOMEURL).getPath())
						|| path.equals(URI.create(Constants.PAYURL).getPath())) {
					Req req = read(exchange);
					JSONObject reply;
					synchronized (Store.class) {
						reply = Api.call(req);
					}
					send(exchange, 200, "application/json; charset=utf-8",
							reply.toString().getBytes("UTF-8"));
				} else if (path.endsWith(".html")) {
					Req req = read(exchange);
					String page;
					synchronized (Store.class) {
						page = Pages.page(path.substring(path.lastIndexOf('/') + 1), req);
					}
					if (page == null) {
						send(exchange, 404, "text/plain", new byte[0]);
					} else {
						send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
					}
				} else {
					serveFile(exchange, path.substring(path.lastIndexOf('/') + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} finally {
				exchange.close();
			}
		}
	}

	static Req read(HttpExchange exchange) throws Exception {
		Req req = new Req();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, req.params);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), req);
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"), req.params);
		}
		String sign = req.params.get("_secdata");
		if (sign != null) {
			try {
				String text = XXTEA.decrypt64(sign);
				for (String pair : text.split("&")) {
					if (pair.startsWith("memberid=") && pair.length() > 9) {
						req.me = pair.substring(9);
					}
				}
			} catch (RuntimeException e) {
				req.me = "0";
			}
		}
		return req;
	}

	static void parseForm(String text, Map<String, String> params) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() == 0) {
				continue;
			}
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Fields go into params; each file is stored in the upload folder under its own name. */
	static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
		String text = new String(body, "ISO-8859-1");
		int at = text.indexOf(boundary);
		while (at >= 0) {
			int headEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + boundary, at + boundary.length());
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(at, headEnd);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			int start = headEnd + 4;
			if (fileName == null) {
				req.params.put(name, new String(body, start, next - start, "UTF-8"));
			} else if (fileName.length() > 0) {
				File file = new File(Store.uploadDir, fileName);
				for (int i = 1; Store.file(file.getName()).exists(); i++) {
					file = new File(Store.uploadDir, i + "_" + fileName);
				}
				FileOutputStream out = new FileOutputStream(file);
				out.write(body, start, next - start);
				out.close();
				req.files.put(name, Store.BASE + "files/" + file.getName());
			}
			at = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	static void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = Store.file(name);
		if (name.length() == 0 || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = readAll(new java.io.FileInputStream(file));
		if (name.endsWith(".m3u8")) {
			// Segment lines of a playlist become full URLs, as the app fetches each line as is.
			StringBuilder sb = new StringBuilder();
			for (String line : new String(data, "UTF-8").split("\n")) {
				boolean segment = line.length() > 0 && !line.startsWith("#") && !line.contains("://");
				sb.append(segment ? Store.BASE + "files/" + line : line).append('\n');
			}
			data = sb.toString().getBytes("UTF-8");
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = data.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Integer.parseInt(parts[0].trim());
			if (parts.length > 1 && parts[1].trim().length() > 0) {
				to = Math.min(to, Integer.parseInt(parts[1].trim()));
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + to + "/" + data.length);
		}
		byte[] part = new byte[Math.max(0, to - from + 1)];
		System.arraycopy(data, from, part, 0, part.length);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(exchange, range == null ? 200 : 206, contentType(name), part);
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("png")) {
			return "image/png";
		} else if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("amr")) {
			return "audio/amr";
		} else if (ext.equals("mp4")) {
			return "video/mp4";
		} else if (ext.equals("m3u8")) {
			return "application/vnd.apple.mpegurl";
		} else if (ext.equals("ts")) {
			return "video/mp2t";
		}
		return "application/octet-stream";
	}

	static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		// Playlist segments are streamed (chunked, no length), as a live packager sends them.
		exchange.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : type.equals("video/mp2t") ? 0 : data.length);
		if (!head && data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toByteArray();
	}
}
