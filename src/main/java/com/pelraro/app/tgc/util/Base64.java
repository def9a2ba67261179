/*
 * Decodes Base64 text using Android's default flags and reads the resulting bytes as a UTF-8
 * string.
 */
package com.pelraro.app.tgc.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	//Base64文本解码为UTF-8字符串
	public static String decodeUTF8(String str) {
		return new String(android.util.Base64.decode(str, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
