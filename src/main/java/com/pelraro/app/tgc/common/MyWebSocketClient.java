/*
 * Keeps a single WebSocket connection for the logged-in user, addressed by appending the user key
 * to the server URL. getInstance creates and connects it on the first call made while a user
 * exists, and returns null when there is no user and no connection yet. clearInstance closes and
 * forgets the connection so that the next getInstance reconnects. Each incoming text frame is
 * wrapped in a ChatMessage and sent as a local broadcast once setApplication has been called.
 */
package com.pelraro.app.tgc.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.activity.chat.ChatMessage;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

//当前登录用户的消息连接(单一实例)
public class MyWebSocketClient extends WebSocketClient {

	private static final String wsUrl = "ws://app-service.example:8887/";
	private static MyWebSocketClient instance = null;
	private static MyApplication application = null;

	private MyWebSocketClient(URI serverUri) {
		super(serverUri);
	}

	public static void setApplication(MyApplication app) {
		application = app;
	}

	//连接当前用户，已连接则返回原连接
	public static synchronized MyWebSocketClient getInstance() {
		CurrentUser user = CurrentUser.getCurrentUser();
		if (instance == null && user != null) {
			// For example, user key "abc" connects to the base URL followed directly by "abc".
			instance = new MyWebSocketClient(URI.create(wsUrl + user.getUserKey()));
			instance.connect();
		}
		return instance;
	}

	/**
	 * Synchronized like getInstance, so closing and creating the connection cannot interleave.
	 */
	public static synchronized void clearInstance() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		System.out.println("webSocket>>open " + getURI());
	}

	@Override
	public void onMessage(String message) {
		Intent intent = new Intent("com.pelraro.app.tgc.message");
		intent.putExtra("message", new ChatMessage(message));
		// Messages arriving before setApplication has been called are not broadcast.
		if (application != null) LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		System.out.println("webSocket>>close " + reason);
	}

	@Override
	public void onError(Exception ex) {
		ex.printStackTrace();
	}
}
