package com.dravitix.player.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads whole streams and m3u8 playlists.
 */
public class FileReaderUtils {

	/** All bytes left in the stream; the stream stays open. */
	public static byte[] read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is read 4 KB at a time.
		byte[] buffer = new byte[4096];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// A read error ends the loop, and the bytes read so far are still returned.
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * The non-empty lines of a local m3u8 playlist: "#" tags and segment addresses, in order;
	 * null if the file cannot be read.
	 */
	public static ArrayList<String> getM3U8Path(String path) {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// trim drops lines that hold only spaces and removes the "\r" of CRLF files.
				line = line.trim();
				if (line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable file gives null; a readable but empty file gives an empty list.
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}
}
