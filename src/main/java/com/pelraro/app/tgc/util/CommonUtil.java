/*
 * Static helpers for null-safe string handling, MD5 hashing, format checks on user input, and
 * filling an object's String fields from a JSONObject; the methods share no state.
 */
package com.pelraro.app.tgc.util;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtil {

	//对象转字符串，空对象为""
	public static String objectToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	//字符串为空(null或只有空白)
	public static boolean objectIsNull(String str) {
		// Null, empty and whitespace-only strings all count as empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean objectIsNotNull(String str) {
		return !objectIsNull(str);
	}

	public static String stringTrim(String str) {
		return objectToString(str).trim();
	}

	//MD5(小写十六进制)
	public static String MD5(String str) {
		try {
			// Hashes the UTF-8 bytes. Each of the 16 digest bytes becomes two lowercase hex
			// digits, so the result is always 32 characters. A null str throws inside the try and
			// comes out wrapped in a RuntimeException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//含有特殊字符
	public static boolean isSpecialString(String str) {
		// find() means one matching character anywhere is enough. "ab#cd" matches, but "abc_123"
		// does not, because underscore, letters and digits are outside the class; whitespace and
		// the hyphen are inside it.
		return Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？\\s-]").matcher(str).find();
	}

	//不含中文
	public static boolean checkChinese(String str) {
		// True when no character falls in the range U+4E00 to U+9FA5, so "abc123" gives true and
		// "abc中文" gives false.
		return !Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	public static boolean checkEmail(String str) {
		// At least one dot-separated label must follow the part after the @, so "a.b@example"
		// fails.
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	//手机号码
	public static boolean checkPhoneNumber(String str) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	//联系电话：手机或座机
	public static boolean checkTelPhoneNumber(String str) {
		// The landline form is an optional area code (a 0 plus 2 or 3 digits, with an optional
		// hyphen) followed by 7 or 8 digits, e.g. "010-12345678".
		return checkPhoneNumber(str) || (str != null && str.matches("^(0\\d{2,3}-?)?\\d{7,8}$"));
	}

	//按字段名从JSON取值填充对象的字符串字段
	public static Object getObjectFromJson(JSONObject json, Object obj) {
		// Only fields declared on the object's own class are visited, not inherited ones.
		// Non-String fields and keys missing from the JSON are skipped, and a JSON null sets the
		// field to null. A failure on one field is printed and the loop moves on.
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (field.getType() != String.class || !json.has(field.getName())) continue;
			try {
				field.setAccessible(true);
				field.set(obj, json.isNull(field.getName()) ? null : json.getString(field.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
}
