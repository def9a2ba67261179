/*
 * Turns an image Uri into a file path. A file Uri gives its path directly; any other Uri is looked
 * up in the content resolver's DATA column.
 */
package com.pelraro.app.tgc.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtil {

	//由图库Uri取得文件路径
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) return uri.getPath();
		String filePath = null;
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) filePath = c.getString(0);
			c.close();
		}
		// A null cursor, an empty result or a null column value all end as an empty string, never
		// null.
		return CommonUtil.objectToString(filePath);
	}
}
