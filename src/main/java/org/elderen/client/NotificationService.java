/*
 * A started service that keeps an XMPP connection for the logged-in user and shows each incoming
 * message body as a system notification. onStartCommand takes the icon from the intent and, when
 * there is no connection and a user is logged in, connects on a new thread. connect reads the host
 * and port from a raw properties resource and registers an account named by the user's key when
 * the stored credentials belong to another key or are missing. It then adds the message listener
 * and logs in.
 */
package org.elderen.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.common.CurrentUser;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * 推送服务：以当前用户的Key作为推送帐号(首次使用时注册)登录XMPP服务器，收到的消息显示为通知
 */
public class NotificationService extends Service {
	public static final String PREFERENCES = "client_preferences";
	private XMPPTCPConnection connection;
	private int notificationIcon;
	/**
	 * The starting id, incremented for each notification so every message gets its own entry
	 * instead of replacing the last.
	 */
	private int notificationId = 0x00f000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as in a sticky restart, leaves the icon unchanged.
		if (intent != null) notificationIcon = intent.getIntExtra("NOTIFICATION_ICON", R.drawable.notification);
		// No connection is made without a logged-in user; the key is read here on the calling
		// thread and handed to the worker.
		if (connection == null && CurrentUser.getCurrentUser() != null) {
			final String userKey = CurrentUser.getCurrentUser().getUserKey();
			new Thread() {
				@Override
				public void run() {
					connect(userKey);
				}
			}.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed, and
		// onStartCommand may then be called with a null intent.
		return START_STICKY;
	}

	private void connect(String userKey) {
		try {
			Properties settings = new Properties();
			try (InputStream in = getResources().openRawResource(R.raw.elderen)) {
				settings.load(in);
			}
			String host = settings.getProperty("xmppHost");
			XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(host)
					.setHostAddress(InetAddress.getByName(host)).setPort(Integer.parseInt(settings.getProperty("xmppPort")))
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
			// Assigned before connecting, so onDestroy and isLoggedIn can see the connection while
			// connect is still running.
			connection = conn;
			conn.connect();
			SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			String password = prefs.getString("XMPP_PASSWORD", "");
			// Stored credentials are reused only when they were saved for this same user key with
			// a non-empty password. Otherwise a random UUID password is registered. If
			// createAccount throws, the prefs are not written and the whole connect stops, with
			// the error only printed.
			if (!userKey.equals(prefs.getString("XMPP_USERNAME", "")) || password.isEmpty()) {
				// 首次使用：注册推送帐号
				password = UUID.randomUUID().toString();
				AccountManager accountManager = AccountManager.getInstance(conn);
				// Smack refuses account creation over an unencrypted link unless this is set, and
				// security is disabled in the configuration above.
				accountManager.sensitiveOperationOverInsecureConnection(true);
				accountManager.createAccount(Localpart.from(userKey), password);
				prefs.edit().putString("XMPP_USERNAME", userKey).putString("XMPP_PASSWORD", password).commit();
			}
			conn.addAsyncStanzaListener(new StanzaListener() {
				@Override
				public void processStanza(Stanza stanza) {
					// The filter passes only messages that have a body, so the cast to Message
					// holds; this runs on Smack's asynchronous listener thread.
					showNotification(((Message) stanza).getBody());
				}
			}, MessageWithBodiesFilter.INSTANCE);
			conn.login(userKey, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String text) {
		Notification notification = new Notification(notificationIcon, text, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration follow the user's settings, which are read again for each message.
		if (MyApplication.getSharePreferenceUtil().isCheckedSound()) notification.defaults |= Notification.DEFAULT_SOUND;
		if (MyApplication.getSharePreferenceUtil().isCheckedVibrate()) notification.defaults |= Notification.DEFAULT_VIBRATE;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId++, notification);
	}

	public boolean isLoggedIn() {
		// True only after login has succeeded on the current connection.
		return connection != null && connection.isAuthenticated();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connection != null) connection.disconnect();
		connection = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
