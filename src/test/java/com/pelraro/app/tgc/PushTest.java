/*
 * Tests the websocket message path. loginWithMessages starts GetMsgService by hand and waits for
 * the shared socket client to open. push posts a JSON message to the stub server, which answers
 * with how many open connections received it. The tests check the toast text, the notification's
 * ticker, view and link, the prefix for file messages, the message notice setting, and that
 * logging out closes the connection.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.MainTabActivity;
import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.activity.WebActivity;
import com.pelraro.app.tgc.activity.chat.GetMsgService;
import com.pelraro.app.tgc.common.MyWebSocketClient;

public class PushTest extends AppTestBase {

	/** Logs in and runs the message service that the login started, as the system would. */
	private HomeActivity loginWithMessages(String account) throws Exception {
		HomeActivity home = login(account, "123456", HomeActivity.class);
		for (Intent started; (started = Shadows.shadowOf(home.getApplication()).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(GetMsgService.class.getName())) {
				Robolectric.buildService(GetMsgService.class, started).create().startCommand(0, 1);
			}
		}
		waitFor(() -> MyWebSocketClient.getInstance() != null && MyWebSocketClient.getInstance().isOpen());
		return home;
	}

	/** Has the stub server send a message to the user; returns how many connections got it. */
	private static int push(String userKey, String content, String link, String type) throws Exception {
		JSONObject message = new JSONObject().put("msgContent", content).put("msgOther", link).put("msgType", type)
				.put("msgFromTo", new JSONObject().put("fromUserId", "U4001").toString());
		HttpURLConnection connection = (HttpURLConnection) new URL("http://app-service.example/push?user=" + userKey).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(message.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply body is a plain decimal count.
		return Integer.parseInt(new String(connection.getInputStream().readAllBytes()));
	}

	private List<Notification> notifications() {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void waitForToast(int before) throws Exception {
		// The count is taken before the push, so any toast shown after it satisfies the wait.
		waitFor(() -> ShadowToast.shownToastCount() > before);
	}

	@Test
	public void messageShowsToastAndNotificationOpeningItsLink() throws Exception {
		loginWithMessages("guide01");
		int toasts = ShadowToast.shownToastCount();
		// Exactly one connection, the logged-in app's, must receive the message.
		assertEquals(1, push("U1001", "请于明日9点到局里开会", "http://portal.example/app/msg01.html", "0"));
		waitForToast(toasts);
		assertEquals("服务器消息：\n请于明日9点到局里开会", lastToast());
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("请于明日9点到局里开会", notification.tickerText.toString());
		// Applying the notification's RemoteViews gives the view the user sees, with the message
		// as its text.
		View shown = notification.contentView.apply(app, null);
		assertEquals("请于明日9点到局里开会", ((TextView) shown.findViewById(R.id.text)).getText().toString());
		// a later message with its own link leaves the first one's link as it was
		push("U1001", "会议改到10点", "http://portal.example/app/msg02.html", "0");
		waitFor(() -> notifications().size() == 2);
		// The first notification's PendingIntent must still carry its own link after the second
		// notification is posted.
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://portal.example/app/msg01.html", open.getStringExtra("linkStr"));
	}

	@Test
	public void fileMessage() throws Exception {
		loginWithMessages("guide01");
		int toasts = ShadowToast.shownToastCount();
		// Message type "1" marks a file message, so the toast shows the link and the ticker gets a
		// file prefix.
		push("U1001", "会议材料", "http://records.example/photos/guide.png", "1");
		waitForToast(toasts);
		assertEquals("服务器消息[文件]：\nhttp://records.example/photos/guide.png", lastToast());
		assertEquals("[文件]会议材料", notifications().get(0).tickerText.toString());
	}

	@Test
	public void noNotificationWhenTheSettingIsOff() throws Exception {
		loginWithMessages("guide01");
		// The notice setting is turned off after connecting; the toast is still shown but no
		// notification is posted.
		MyApplication.getSharePreferenceUtil().setCheckedMsgNotice(false);
		int toasts = ShadowToast.shownToastCount();
		push("U1001", "静默消息", "http://portal.example/app/msg02.html", "0");
		waitForToast(toasts);
		assertEquals("服务器消息：\n静默消息", lastToast());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void noMessageAfterLoggingOut() throws Exception {
		HomeActivity home = loginWithMessages("guide01");
		home.findViewById(R.id.moreRL).performClick();
		Activity more = tabContent(next(home, MainTabActivity.class));
		more.findViewById(R.id.buttonExit).performClick();
		// Each poll pushes again until the server reports no receivers, which shows that logout
		// closed the socket. Checked exceptions are rethrown unchecked inside the lambda.
		waitFor(() -> {
			try {
				return push("U1001", "退出后的消息", "", "0") == 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
