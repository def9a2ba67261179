/*
 * Tests the XMPP push service and the app version check against a running test server.
 * loginWithPush logs in, finds the NotificationService intent among the started services and runs
 * that service until it reports that it is logged in. client opens a second XMPP connection with
 * security disabled. After each test, deleteAppAccount deletes the account the app registered, so
 * the next run has to register it again. The version tests check the update dialog and the
 * download handed to the installer, and that the up-to-date toast appears only for a check the
 * user asked for.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.util.version.CheckVersion;

import org.elderen.client.NotificationService;

public class PushServiceTest extends AppTestBase {

	private SharedPreferences xmpp() {
		// This preferences file holds the push account under XMPP_USERNAME and XMPP_PASSWORD.
		return app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	}

	/** Logs in and runs the push service that HomeActivity started, as the system would, until it is logged in. */
	private HomeActivity loginWithPush(String account) throws Exception {
		HomeActivity home = login(account, "123456", HomeActivity.class);
		Intent push = null;
		// All started services are drained, and the last NotificationService intent is kept.
		for (Intent started; (started = Shadows.shadowOf(home.getApplication()).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(NotificationService.class.getName())) push = started;
		}
		// The service is run by hand with start flags 0 and start id 1, because Robolectric does
		// not start services on its own.
		NotificationService service = Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1).get();
		waitFor(() -> service.isLoggedIn());
		return home;
	}

	/** A second XMPP client, as the push server's sender. */
	private static XMPPTCPConnection client() throws Exception {
		// With security disabled, logins and account changes go over plain TCP. That is why every
		// AccountManager here must allow sensitive operations on an insecure connection.
		XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("app-service.example")
				.setHostAddress(InetAddress.getByName("app-service.example")).setPort(5222)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		conn.connect();
		return conn;
	}

	/** Removes the push account that the app registered, so the next run registers it again. */
	@After
	public void deleteAppAccount() throws Exception {
		// An empty stored name means no account was registered, so there is nothing to delete.
		if (xmpp().getString("XMPP_USERNAME", "").isEmpty()) return;
		XMPPTCPConnection conn = client();
		conn.login(xmpp().getString("XMPP_USERNAME", ""), xmpp().getString("XMPP_PASSWORD", ""));
		AccountManager manager = AccountManager.getInstance(conn);
		manager.sensitiveOperationOverInsecureConnection(true);
		deleteAccount(manager);
		conn.instantShutdown();
	}

	/** The server closes the stream as it deletes the account, which may come in before its reply. */
	private static void deleteAccount(AccountManager manager) throws Exception {
		// NotConnectedException is swallowed because the server may close the stream before it
		// replies.
		try {
			manager.deleteAccount();
		} catch (SmackException.NotConnectedException closedByDeletion) {
		}
	}

	@Test
	public void pushedMessageShowsNotificationWithTheSetIcon() throws Exception {
		loginWithPush("guide01");
		// The push account name is the user's key.
		assertEquals("U1001", xmpp().getString("XMPP_USERNAME", ""));
		XMPPTCPConnection sender = client();
		AccountManager manager = AccountManager.getInstance(sender);
		manager.sensitiveOperationOverInsecureConnection(true);
		// An 8-character random suffix keeps the sender account from clashing with accounts left
		// by earlier runs.
		String name = "sender" + UUID.randomUUID().toString().substring(0, 8);
		manager.createAccount(Localpart.from(name), "secret");
		sender.login(name, "secret");
		// The recipient's JID uses the user key in lower case as its local part.
		sender.sendStanza(sender.getStanzaFactory().buildMessageStanza().to(JidCreate.from("u1001@app-service.example"))
				.ofType(Message.Type.chat).setBody("明天上午检查导游证").build());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> Shadows.shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("明天上午检查导游证", notification.tickerText.toString());
		assertEquals(R.drawable.notification, notification.icon);
		// The sender's own temporary account is deleted as well.
		deleteAccount(manager);
		sender.instantShutdown();
	}

	@Test
	public void anotherUserReplacesTheStoredAccount() throws Exception {
		// Credentials stored for a different user must be replaced when the next user logs in.
		xmpp().edit().putString("XMPP_USERNAME", "U1001").putString("XMPP_PASSWORD", "old").commit();
		loginWithPush("agency01");
		assertEquals("U2001", xmpp().getString("XMPP_USERNAME", ""));
		// The account name becomes the new user's key and the password is no longer the old one.
		assertTrue(!"old".equals(xmpp().getString("XMPP_PASSWORD", "")));
	}

	@Test
	public void olderVersionOffersTheUpdateAndOpensThePackage() throws Exception {
		login("guest01", "123456", HomeActivity.class);
		// The update dialog appears after login once the version check has run in the background.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", Shadows.shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so polling does not consume it
		// before it is read below.
		waitFor(() -> Shadows.shadowOf((android.app.Application) app).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(Shadows.shadowOf((android.app.Application) app).peekNextStartedActivity().getAction()));
		Intent install = Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (java.io.InputStream served = new URL("http://app-service.example/download/tgc.apk").openStream()) {
			// The file given to the installer must match the served package byte for byte, which
			// shows the download finished before the install started.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}

	@Test
	public void upToDateSaysSoOnlyWhenAsked() throws Exception {
		// Raising the installed versionCode to 2 means the server's version is no longer newer.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		HomeActivity home = login("guest01", "123456", HomeActivity.class);
		CheckVersion.updateAppVersion(home, true);
		waitFor(() -> "当前已是最新版本".equals(lastToast()));
		// A count of 1 shows the check made at login showed no toast, and only the explicitly
		// requested check did.
		assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
