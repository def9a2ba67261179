/*
 * Reads a whole file into memory and returns its bytes as one line of Base64 text with no line
 * breaks.
 */
package com.pelraro.app.tgc.util;

import java.io.File;
import java.nio.file.Files;

public class BuildJsonMessage {

	//文件内容转为Base64文本
	public static String fileToString(File file) throws Exception {
		return android.util.Base64.encodeToString(Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP);
	}
}
