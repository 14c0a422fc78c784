/*
 * Stand-in for the kobjects Base64 class that came with ksoap2 (not on a registry): only the
 * decode the app calls, handed on to java.util.Base64. As before, a character that is not Base64
 * throws an unchecked exception; white space is skipped.
 */
package org.kobjects.base64;

public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
	}
}
