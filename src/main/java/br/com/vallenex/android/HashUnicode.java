package br.com.vallenex.android;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password hash the web service keeps: SHA-1 of the text's "Unicode" (UTF-16LE) bytes, in
 * upper-case hex.
 */
public class HashUnicode {

	public static String makeSHA1Hash(String texto) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(texto.getBytes(java.nio.charset.Charset.forName("UTF-16LE")));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
