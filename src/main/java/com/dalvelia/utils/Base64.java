package com.dalvelia.utils;

import java.nio.charset.StandardCharsets;

public class Base64 {

	/**
	 * Decodes Base64 text into the UTF-8 string it holds.
	 */
	public static String decodeString(String base64) {
		return new String(java.util.Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
