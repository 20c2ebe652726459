/*
 * Converts standard Base64 text to a URL-safe form, where '-' and '_' replace '+' and '/' and '='
 * padding is dropped, and back again, restoring padding before decoding.
 */
package com.eldelor.access.util;

import eldelor.jce.util.Base64;

public class Base64WebSafe {

	public static String encode(final byte[] src) {
		return convertToWebSafe(Base64.encode2(src));
	}

	public static byte[] decode(String base64) {
		return Base64.decode(converToBase64(base64));
	}

	public static String convertToWebSafe(String base64) {
		if (KAUtil.isEmptyStr(base64)) {
			return null;
		}
		base64 = base64.replaceAll("\\+", "-");
		base64 = base64.replaceAll("\\/", "_");
		base64 = base64.replaceAll("\\=", "");
		return base64;
	}

	public static String converToBase64(String webSafe) {
		if (KAUtil.isEmptyStr(webSafe)) {
			return null;
		}
		// Pads back to a multiple of four: a length of 10 gives 10 % 4 = 2, so two '=' are
		// appended.
		int padCount = webSafe.length() % 4;
		if (padCount != 0) {
			padCount = 4 - padCount;
		}

		for (int i = 0; i < padCount; i++) {
			webSafe += "=";
		}

		webSafe = webSafe.replaceAll("\\-", "+");
		webSafe = webSafe.replaceAll("\\_", "/");
		return webSafe;
	}
}
