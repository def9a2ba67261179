/*
 * Each start command makes sure the socket connection exists by calling getInstance, and
 * START_STICKY asks the system to restart the service after it is killed.
 */
package com.pelraro.app.tgc.activity.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelraro.app.tgc.common.MyWebSocketClient;

//登录后保持消息连接
public class GetMsgService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyWebSocketClient.getInstance();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
