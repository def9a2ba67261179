/*
 * Stores login, profile and notification settings in one private SharedPreferences file named by
 * the caller. Every setter writes one key through a single Editor created in the constructor and
 * commits at once, so the value is stored when the setter returns. The getters read from the same
 * SharedPreferences and fall back to defaults for keys never written.
 */
package com.pelraro.app.tgc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	
	private SharedPreferences sp;
	/**
	 * Reused by every setter; each setter commits right after its put, so no change is left
	 * pending between calls.
	 */
	private SharedPreferences.Editor edit;

	public SharePreferenceUtil(Context context,String sharePreferenceName){
		sp = context.getSharedPreferences(sharePreferenceName,Context.MODE_PRIVATE);
		edit = sp.edit();
	}
	
	//设置自动登录
	public void setAutoLogin(boolean isAutoLogin){
		edit.putBoolean("auto-login", isAutoLogin);
		edit.commit();
	}
	
	//取得是否自动登录
	public boolean isAutoLogin(){
		// Auto-login is off until set, while the sound, vibrate, notice and yd-tip flags default
		// to on.
		return sp.getBoolean("auto-login", false);
	}
	
	//设置用户Key
	public void setUserKey(String userKey){
		edit.putString("user-key", userKey);
		edit.commit();
	}
	
	//取得用户身份证号
	public String getUserCard(){
		// A missing string value reads as the empty string.
		return sp.getString("user-card", ""); 
	}
	
	//设置用户身份证号
	public void setUserCard(String userCard){
		edit.putString("user-card", userCard);
		edit.commit();
	}
	
	//取得用户姓名
	public String getUserName(){
		return sp.getString("user-name", ""); 
	}
	
	//设置用户姓名
	public void setUserName(String userName){
		edit.putString("user-name", userName);
		edit.commit();
	}
	
	//取得用户Key
	public String getUserKey(){
		return sp.getString("user-key", ""); 
	}
	
	//设置用户Logo
	public void setUserLogo(String UserLogo){
		edit.putString("user-logo", UserLogo);
		edit.commit();
	}
	
	//取得用户Logo
	public String getUserLogo(){
		return sp.getString("user-logo", ""); 
	}
	
	//设置用户密码
	public void setUsePass(String userPass){
		// Writes the same "user-pass" key that getUserPass reads.
		edit.putString("user-pass",userPass);
		edit.commit();
	}
	
	//取得用户密码
	public String getUserPass(){
		return sp.getString("user-pass","");
	}
	
	//设置是否提示声音
	public void setCheckedSound(boolean isChecked){
		edit.putBoolean("checked-sound", isChecked);
		edit.commit();
	}
	
	//取得是否提示声音
	public boolean isCheckedSound(){
		// NotificationUtil reads this flag and isCheckedVibrate to decide whether a notification
		// plays a sound or vibrates.
		return sp.getBoolean("checked-sound", true); 
	}
	
	//设置是否提示震动
	public void setCheckedVibrate(boolean isChecked){
		edit.putBoolean("checked-vibrate", isChecked);
		edit.commit();
	}
	
	//取得是否提示震动
	public boolean isCheckedVibrate(){
		return sp.getBoolean("checked-vibrate", true); 
	}
	
	//设置是否提示Notice
	public void setCheckedMsgNotice(boolean isChecked){
		edit.putBoolean("checked-msg-notice", isChecked);
		edit.commit();
	}
	
	//取得是否提示Notice
	public boolean isCheckedMsgNotice(){
		return sp.getBoolean("checked-msg-notice", true); 
	}
	
	//设置是否全屏Notice
	public void setCheckedFullNotice(boolean isChecked){
		edit.putBoolean("checked-full-notice", isChecked);
		edit.commit();
	}
	
	//取得是否异地
	public boolean isYDTip(){
		return sp.getBoolean("yd-tip", true); 
	}
	
	//设置是否异地
	public void setYDTip(boolean isChecked){
		edit.putBoolean("yd-tip", isChecked);
		edit.commit();
	}
	
	//取得是否全屏Notice
	public boolean isCheckedFullNotice(){
		return sp.getBoolean("checked-full-notice", true); 
	}
}
