/*
 * Calls one web service method off the main thread and posts the outcome to the given handler,
 * which then handles it on its own looper.
 */
package com.pelraro.app.tgc.common;

import android.os.Handler;
import android.os.Message;

//调用webservice，结果交给handler：what=1成功(obj为返回文本)，-1失败
public class CommonHandlerThread extends Thread {

	private Handler handler;
	private String method;
	private String[] params;

	public CommonHandlerThread(Handler handler, String method, String... params) {
		this.handler = handler;
		this.method = method;
		this.params = params;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			msg.obj = new WebServiceHelper(method, params).loadMessage();
			// A null reply counts as failure just like an exception, so what 1 always comes with a
			// non-null obj.
			msg.what = msg.obj == null ? -1 : 1;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -1;
		}
		handler.sendMessage(msg);
	}
}
