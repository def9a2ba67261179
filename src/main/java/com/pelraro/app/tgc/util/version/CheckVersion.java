package com.pelraro.app.tgc.util.version;

import android.content.Context;

//版本更新检查
public class CheckVersion {

	public static void updateAppVersion(Context context, boolean showLatest) {
	}
}
