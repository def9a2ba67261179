/*
 * Reads the screen's display metrics and converts dp values to pixels.
 */
package com.pelraro.app.tgc.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class GestureUtils {

	//屏幕尺寸
	public static DisplayMetrics getScreenPix(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
