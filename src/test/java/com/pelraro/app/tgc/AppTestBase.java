package com.pelraro.app.tgc;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.pelraro.app.tgc.activity.LoginActivity;
import com.pelraro.app.tgc.activity.MainTabActivity;

/** Runs the app under Robolectric against the stub server, which .ci/run starts; resets its data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Context app;

	@Before
	public void resetServer() throws Exception {
		// Resetting before each test keeps tests independent of their order. It fails when the
		// stub server is not running.
		new URL("http://app-service.example/reset").openStream().close();
		app = RuntimeEnvironment.getApplication();
		// installing the app grants what its manifest asks for (target SDK below 23)
		Shadows.shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A fixed device ID, so the app reads the same value on every run.
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Each test is a new process: its application's in-app broadcasts go to that application alone. */
	@After
	public void endProcess() {
		// The field name must match the support library's private singleton field.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Times out after 20s. Each 20ms pass runs the handler messages that background threads
		// have posted to the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the step with the network down: the app's web requests fail until it returns. */
	protected static void offline(ThrowingRunnable step) throws Throwable {
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only http and https requests fail; other schemes still go to the original
				// selector.
				if (uri.getScheme().startsWith("http")) throw new IllegalStateException("network down");
				return online.select(uri);
			}
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			step.run();
		} finally {
			// Restored even when the step throws, so later tests are online.
			ProxySelector.setDefault(online);
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits for the toast that the server's reply gives. */
	protected static String clickAndWaitToast(Activity activity, int id) throws Exception {
		// Counted before the click, so an older toast is not taken as the reply.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return lastToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The activity that the given one started last, created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be taken only once.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity of the tab screen's current tab, started from its tab's Intent as the framework's TabHost would. */
	protected static Activity tabContent(MainTabActivity tabs) throws Exception {
		Intent intent = Shadows.shadowOf(Shadows.shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The Mine or More tab of the logged-in user: clicks the item with this label. */
	protected Intent menuItem(int tab, String label) throws Exception {
		Activity tabActivity = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("currentSelectedTab", tab)).setup().get();
		Activity current = tabContent((MainTabActivity) tabActivity);
		clickText(current.getWindow().getDecorView(), label);
		return Shadows.shadowOf(current).getNextStartedActivity();
	}

	/** The first TextView under root whose text starts with the given text. */
	protected static TextView findText(View root, String text) {
		// Depth-first, so the first match in layout order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Clicks the nearest clickable view holding the text. */
	protected static boolean clickText(View root, String text) {
		// Walks up from the text to the first ancestor with a click listener. Returns false when
		// there is none or the text is not found.
		for (View v = findText(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) return v.performClick();
		}
		return false;
	}

	/** Logs in through LoginActivity and returns the screen it opens. */
	protected <T extends Activity> T login(String account, String password, Class<T> expected) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editTextLogo, account);
		type(login, R.id.editTextPass, password);
		login.findViewById(R.id.buttonLogin).performClick();
		// The login screen finishes itself on success; a failed login ends in the timeout.
		waitFor(() -> login.isFinishing());
		return next(login, expected);
	}
}
