/*
 * Encrypts and decrypts text with the XXTEA block cipher under the fixed KEY, and wraps the result
 * as a Base64 string. Bytes are packed into little-endian 32-bit words. On encryption the plain
 * byte length is added as one extra word, and decryption uses that word to trim the padding.
 */
package com.dravitix.player.utils;

import java.io.UnsupportedEncodingException;

/**
 * XXTEA block cipher, the encoding of the request sign (_secdata): encrypt64 gives Base64 of the
 * UTF-8 text encrypted with KEY (the plain length is stored in the last word), decrypt64 reverses
 * it and returns null for a text that was not made that way.
 */
public class XXTEA {
	public static final byte[] KEY = { 'd', 'r', 'a', 'v', 'i', 't', 'i', 'x', '.', 'p', 'l',
			'a', 'y', 'e', 'r', '!' };
	private static final int DELTA = 0x9E3779B9;

	public static String encrypt64(String text) {
		try {
			return Base64.encode(encrypt(text.getBytes("UTF-8"), KEY));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt64(String text) {
		byte[] data = decrypt(Base64.decode(text), KEY);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empty input is returned as is. Otherwise the output is 4 × (ceil(len/4) + 1) bytes; for
	 * example, 5 plain bytes become 2 data words plus the length word, so 12 bytes.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		return toByteArray(encrypt(toIntArray(data, true), toIntArray(key, false)), false);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		// The cipher bytes are packed without a length word. The last decrypted word is then read
		// as the plain length and used to cut the result.
		return toByteArray(decrypt(toIntArray(data, false), toIntArray(key, false)), true);
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length - 1;
		// A single word is returned unchanged. Encryption with a length word always has at least
		// two words for non-empty data, so this only affects decrypt input of 4 bytes or fewer.
		if (n < 1) {
			return v;
		}
		int p;
		// The round count shrinks as the block grows; for 3 words, n = 2 and q = 6 + 52/3 = 23.
		int q = 6 + 52 / (n + 1);
		int z = v[n], y, sum = 0, e;
		while (q-- > 0) {
			sum += DELTA;
			e = sum >>> 2 & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int p;
		int q = 6 + 52 / (n + 1);
		// The decrypt sum starts at q × DELTA, which wraps around in int arithmetic. It steps back
		// down by DELTA each round until it reaches exactly 0, undoing the encrypt rounds in
		// reverse.
		int z, y = v[0], sum = q * DELTA, e;
		while (sum != 0) {
			e = sum >>> 2 & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= mx(sum, y, z, p, e, k);
			sum -= DELTA;
		}
		return v;
	}

	/** Little-endian words; with includeLength the byte length is appended as one more word. */
	private static int[] toIntArray(byte[] data, boolean includeLength) {
		int n = (data.length + 3) >>> 2;
		int[] result = new int[includeLength ? n + 1 : n];
		if (includeLength) {
			result[n] = data.length;
		}
		for (int i = 0; i < data.length; i++) {
			result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	private static byte[] toByteArray(int[] data, boolean includeLength) {
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			n -= 4;
			// The stored length must fall within the last data word. For 12 cipher bytes, n = 8,
			// so m must be 5 to 8; anything else makes decrypt64 return null.
			if (m < n - 3 || m > n) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
