/*
 * Stores login details and notification switches in one private SharedPreferences file named by
 * the caller. Each setter writes one key and commits at once. Getters return a fixed default for
 * keys never written: false for auto-login, "" for strings, and true for the sound, vibrate,
 * notice and yd-tip flags.
 */
package org.elderen.client;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * One editor is made in the constructor and reused by every setter, so all writes go through
	 * the same instance.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void setAutoLogin(boolean isAuto) {
		editor.putBoolean("auto-login", isAuto);
		// commit() writes to disk on the calling thread before returning, so a later read in any
		// process sees the value.
		editor.commit();
	}

	public boolean isAutoLogin() {
		return sp.getBoolean("auto-login", false);
	}

	public void setUserKey(String userKey) {
		editor.putString("user-key", userKey);
		editor.commit();
	}

	public String getUserKey() {
		// An empty string means no key has been stored yet, since null is never returned here.
		return sp.getString("user-key", "");
	}

	public void setUserLogo(String userLogo) {
		editor.putString("user-logo", userLogo);
		editor.commit();
	}

	public String getUserLogo() {
		return sp.getString("user-logo", "");
	}

	/**
	 * Writes the same "user-pass" key that getUserPass reads.
	 */
	public void setUsePass(String userPass) {
		editor.putString("user-pass", userPass);
		editor.commit();
	}

	public String getUserPass() {
		return sp.getString("user-pass", "");
	}

	public void setCheckedSound(boolean check) {
		editor.putBoolean("checked-sound", check);
		editor.commit();
	}

	public boolean isCheckedSound() {
		// Defaults to true, so sound is on until it is switched off explicitly.
		return sp.getBoolean("checked-sound", true);
	}

	public void setCheckedVibrate(boolean check) {
		editor.putBoolean("checked-vibrate", check);
		editor.commit();
	}

	public boolean isCheckedVibrate() {
		return sp.getBoolean("checked-vibrate", true);
	}

	public void setCheckedMsgNotice(boolean check) {
		editor.putBoolean("checked-msg-notice", check);
		editor.commit();
	}

	public boolean isCheckedMsgNotice() {
		return sp.getBoolean("checked-msg-notice", true);
	}

	public void setCheckedFullNotice(boolean check) {
		editor.putBoolean("checked-full-notice", check);
		editor.commit();
	}

	public boolean isYDTip() {
		return sp.getBoolean("yd-tip", true);
	}

	public void setYDTip(boolean yd) {
		editor.putBoolean("yd-tip", yd);
		editor.commit();
	}

	/**
	 * Reads the key written by setCheckedFullNotice, defaulting to true.
	 */
	public boolean isCheckedFullNotice() {
		return sp.getBoolean("checked-full-notice", true);
	}
}
