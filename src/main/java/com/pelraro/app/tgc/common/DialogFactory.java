/*
 * Builds a request dialog with the app's dialog style and layout without showing it; a null msg
 * leaves the layout's own tip text in place.
 */
package com.pelraro.app.tgc.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pelraro.app.tgc.R;

//请求等待对话框
public class DialogFactory {

	public static Dialog createRequestDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_layout);
		if (msg != null) {
			((TextView) dialog.findViewById(R.id.tipsContent)).setText(msg);
		}
		return dialog;
	}
}
