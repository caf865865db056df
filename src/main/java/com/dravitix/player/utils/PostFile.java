/*
 * Builds the request body by hand: one part per text field, then one per file streamed from disk,
 * each opened by "--" plus a random boundary and all closed by a final "--boundary--" line. The
 * reply is read only after the body is written and closed.
 */
package com.dravitix.player.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart (multipart/form-data) POST of text fields and files, for the upload endpoints.
 */
public class PostFile {
	private static final String LINE_END = "\r\n";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Posts params as fields and files as file parts named by their keys. Returns the reply text
	 * (UTF-8), or null if the request fails or the status is not 200.
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) {
		// A dashless UUID is unlikely to occur inside field or file content, where it would cut a
		// part short.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value is sent as an empty field instead of the text "null".
					String value = entry.getValue() == null ? "" : entry.getValue();
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
							+ LINE_END + LINE_END + value + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END)
							.getBytes("UTF-8"));
					// The file is copied in 4096-byte chunks so a large upload is never held in
					// memory at once.
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
					in.close();
					// Each part's content must end with CRLF before the next boundary line.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The trailing "--" marks the end of the whole body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// getResponseCode sends the request and waits for the status; any status other than
			// 200 yields null and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			String result = new String(FileReaderUtils.read(in), "UTF-8");
			in.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
