/*
 * Covers attendance check-in, feedback and message settings under Robolectric. For check-in, gps()
 * leaves only the GPS provider on through the location manager's shadow, and a simulated fix
 * reaches the place screen. That screen's result is handed back to the attendance screen by hand,
 * because separately built activities are not linked. Settings are read back by building a second
 * screen from the same intent after toggling, which stands for a restart.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import com.pelraro.app.tgc.activity.AttendanceActivity;
import com.pelraro.app.tgc.activity.AttendanceLocationActivity;
import com.pelraro.app.tgc.activity.FeedbackActivity;
import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.activity.SettingActivity;
import com.pelraro.app.tgc.activity.SettingMsgActivity;

public class SettingsTest extends AppTestBase {

	private ShadowLocationManager gps(boolean enabled) {
		ShadowLocationManager shadow = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// GPS is switched as asked and the network provider is always turned off, so a fix can
		// only come from GPS; the returned shadow is what simulateLocation feeds.
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		return shadow;
	}

	/** Checks in from the attendance screen at the device's location and waits for the list to show it. */
	private void checkIn(AttendanceActivity attendance, String expectedType, int rowsAfter) throws Exception {
		ShadowLocationManager location = gps(true);
		attendance.findViewById(R.id.doButton).performClick();
		// Takes the request that doButton started; its intent is reused below both to build the
		// place screen and to match the result.
		ShadowActivity.IntentForResult started = Shadows.shadowOf(attendance).getNextStartedActivityForResult();
		// Type 1 starts a shift and 2 ends it, following the button's 开始 and then 结束 labels.
		assertEquals(expectedType, started.intent.getStringExtra("attendanceType"));
		AttendanceLocationActivity place = Robolectric.buildActivity(AttendanceLocationActivity.class, started.intent).setup().get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(120.15507);
		here.setLatitude(30.27408);
		here.setTime(System.currentTimeMillis());
		location.simulateLocation(here);
		// Drains the main looper so that work queued by the location update runs before the label
		// is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("经度120.15507 纬度30.27408", ((TextView) place.findViewById(R.id.locationAddress)).getText().toString());
		place.findViewById(R.id.buttonOk).performClick();
		waitFor(() -> place.isFinishing());
		assertEquals(9, Shadows.shadowOf(place).getResultCode());
		// Code 9 is what the place screen sets on success; receiveResult delivers it with the same
		// request intent, since Robolectric does not pass results between activities built
		// separately.
		Shadows.shadowOf(attendance).receiveResult(started.intent, 9, Shadows.shadowOf(place).getResultIntent());
		assertEquals("签到成功", lastToast());
		// rootLL holds one container whose children are the records: one after starting the shift,
		// two after ending it.
		waitFor(() -> ((ViewGroup) attendance.findViewById(R.id.rootLL)).getChildCount() == 1
				&& ((ViewGroup) ((ViewGroup) attendance.findViewById(R.id.rootLL)).getChildAt(0)).getChildCount() == rowsAfter);
	}

	@Test
	public void checkInStartsThenEndsAShift() throws Exception {
		login("officer01", "123456", HomeActivity.class);
		AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, menuItem(2, "执法签到")).setup().get();
		Button doButton = (Button) attendance.findViewById(R.id.doButton);
		// The button's first label depends on the loaded records, so the test waits for 开始 before
		// the first check-in.
		waitFor(() -> "开始".equals(doButton.getText().toString()));
		checkIn(attendance, "1", 1);
		assertEquals("结束", doButton.getText().toString());
		checkIn(attendance, "2", 2);
		assertEquals("开始", doButton.getText().toString());
	}

	@Test
	public void noLocationNoCheckIn() throws Exception {
		login("officer01", "123456", HomeActivity.class);
		// With both providers off no fix arrives, so pressing OK only shows a toast and the screen
		// stays open.
		gps(false);
		AttendanceLocationActivity place = Robolectric.buildActivity(AttendanceLocationActivity.class, new Intent().putExtra("attendanceType", "1")).setup().get();
		place.findViewById(R.id.buttonOk).performClick();
		assertEquals("未获取到位置信息，无法签到", lastToast());
		assertFalse(place.isFinishing());
	}

	@Test
	public void feedbackSentAndEmptyRefused() throws Exception {
		login("guest01", "123456", HomeActivity.class);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, menuItem(3, "意见反馈")).setup().get();
		feedback.findViewById(R.id.buttonOk).performClick();
		assertEquals("请输入反馈意见", lastToast());
		type(feedback, R.id.feedText, "希望增加导游排班查询");
		assertEquals("感谢您的反馈", clickAndWaitToast(feedback, R.id.buttonOk));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void messageSettingsKeptAcrossRestart() throws Exception {
		login("guide01", "123456", HomeActivity.class);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, menuItem(3, "系统设置")).setup().get();
		clickText(setting.findViewById(R.id.mainContent), "消息接收设置");
		// The same intent is reused below to build a second screen, which can show the toggled
		// states only if they were saved.
		Intent intent = Shadows.shadowOf(setting).getNextStartedActivity();
		SettingMsgActivity msg = Robolectric.buildActivity(SettingMsgActivity.class, intent).setup().get();
		checkBoxOf(msg, "声音").performClick();
		checkBoxOf(msg, "接收新消息通知").performClick();
		assertFalse(MyApplication.getSharePreferenceUtil().isCheckedSound());
		assertFalse(MyApplication.getSharePreferenceUtil().isCheckedMsgNotice());
		SettingMsgActivity again = Robolectric.buildActivity(SettingMsgActivity.class, intent).setup().get();
		assertFalse(checkBoxOf(again, "声音").isChecked());
		// Vibration was not clicked and stays checked, so only the toggled boxes changed.
		assertTrue(checkBoxOf(again, "震动").isChecked());
	}

	/** The check box in the row labelled with this text. */
	private static CheckBox checkBoxOf(Activity screen, String label) {
		return findCheckBox(screen.findViewById(R.id.mainContent), label);
	}

	/**
	 * Searches depth first for a group whose direct itemName child carries the label and returns
	 * that group's itemCheckBox; with no match it returns null, and the caller's click then throws
	 * NullPointerException.
	 */
	private static CheckBox findCheckBox(View root, String label) {
		if (root instanceof ViewGroup) {
			View name = root.findViewById(R.id.itemName);
			// The direct-child test ties the match to the row itself; without it, an outer group
			// would be judged by the first itemName anywhere beneath it.
			if (name != null && name.getParent() == root && label.equals(((TextView) name).getText().toString())) return (CheckBox) root.findViewById(R.id.itemCheckBox);
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				CheckBox found = findCheckBox(((ViewGroup) root).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}
}
