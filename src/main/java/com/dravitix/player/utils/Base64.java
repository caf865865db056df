/*
 * Each group of three bytes becomes one 24-bit number, split into four 6-bit indexes into CHARS;
 * decode shifts six bits per accepted character back into that number.
 */
package com.dravitix.player.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding, no line breaks), so an encoded text fits on
 * one socket line. decode skips every character outside the alphabet (padding, line breaks).
 */
public class Base64 {
	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	/**
	 * Maps a character code below 128 to its 6-bit value, or -1 for anything outside the alphabet.
	 */
	private static final int[] VALUES = new int[128];
	static {
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = -1;
		}
		for (int i = 0; i < CHARS.length; i++) {
			VALUES[CHARS[i]] = i;
		}
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				b |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				b |= data[i + 2] & 0xff;
			}
			sb.append(CHARS[b >> 18 & 63]).append(CHARS[b >> 12 & 63]);
			// For bytes 77 and 97, b is 0x4D6100, giving indexes 19, 22 and 4 and so "TWE="; each
			// missing byte turns one trailing character into "=".
			sb.append(i + 1 < data.length ? CHARS[b >> 6 & 63] : '=');
			sb.append(i + 2 < data.length ? CHARS[b & 63] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String text) {
		// Upper bound: four counted characters give at most three bytes, and the slack covers a
		// partial tail.
		byte[] buffer = new byte[text.length() * 3 / 4 + 3];
		int length = 0;
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int value = c < 128 ? VALUES[c] : -1;
			if (value < 0) {
				continue;
			}
			bits = bits << 6 | value;
			count++;
			if (count == 4) {
				buffer[length++] = (byte) (bits >> 16);
				buffer[length++] = (byte) (bits >> 8);
				buffer[length++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		// A tail of 2 or 3 characters holds 1 or 2 bytes.
		if (count == 2) {
			buffer[length++] = (byte) (bits >> 4);
		} else if (count == 3) {
			// Three leftover characters carry 18 bits; the top 16 are the two bytes and the low 2
			// bits are padding.
			buffer[length++] = (byte) (bits >> 10);
			buffer[length++] = (byte) (bits >> 2);
		}
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}
}
