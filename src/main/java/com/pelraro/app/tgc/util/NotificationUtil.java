/*
 * Helpers for showing message notifications. isBackgroundRunning reports whether the app's process
 * is out of the foreground or the screen is locked. createMsgNotification posts a status-bar
 * notification with a custom layout, a steady blue light and sound or vibration chosen from the
 * shared preferences. When a link is given, tapping it opens WebActivity. A static counter gives
 * each posted notification its own id and request code.
 */
package com.pelraro.app.tgc.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.activity.WebActivity;

import java.util.List;

public class NotificationUtil {

	/**
	 * Starts at 0xff0000 and grows by one per notification; being static, it is shared by all
	 * callers for the life of the process.
	 */
	private static int uniqueSequence = 0xff0000;
	
	public static boolean isBackgroundRunning(Context mContext) {   
		
		String processName = "com.pelraro.app.tgc";
		
	    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
	    KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
	          
	    if (activityManager==null) return false;      
	    
	    List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();    
	    for (ActivityManager.RunningAppProcessInfo process : processList) {         
	        // The loop returns on the first process whose name starts with the package name, so
	        // that process alone decides the result; names with a suffix after the package also
	        // match.
	        if (process.processName.startsWith(processName)) {              
	            boolean isBackground = process.importance!= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND          
	                && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;              
	            // A locked screen counts as background even when the process importance is
	            // foreground or visible.
	            boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();             
	            if (isBackground || isLockedState)
	            	return true;                
	            else                    
	            	return false;           
	        }     
	    }     
	    // Also reached when no matching process is listed, so an absent process reads as not in
	    // the background.
	    return false; 
	    
	}  
	
	/**
	 * 状态栏通知
	 * @param mContext
	 * @param tickerText
	 * @param msgOther
	 */
	public static void createMsgNotification(Context mContext,CharSequence tickerText,String msgOther) {  
	    int icon = R.drawable.ic_launcher;                              // 通知栏的图标
	    long when = System.currentTimeMillis();                          // 毫秒数
	    Notification mNotification = new Notification(icon, tickerText, when);
	    
	    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.app_notification);
	    contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
	    contentView.setTextViewText(R.id.text, tickerText);
	    
	    mNotification.contentView = contentView;
	    // Plain assignment replaces any earlier flags, which is why FLAG_SHOW_LIGHTS is ORed in
	    // afterwards and not before.
	    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    // 设置状态栏声音或震动
	    if(MyApplication.getSharePreferenceUtil().isCheckedSound())
	    	mNotification.defaults |= Notification.DEFAULT_SOUND;
	    if(MyApplication.getSharePreferenceUtil().isCheckedVibrate()) 
	        	mNotification.defaults |= Notification.DEFAULT_VIBRATE;
	    
	    // 设置状态栏指示灯
	    mNotification.ledARGB = Color.BLUE;
	    mNotification.ledOffMS = 0;
	    // An on time of 1 with an off time of 0 asks for a light that stays on rather than one
	    // that blinks.
	    mNotification.ledOnMS = 1;
	    mNotification.flags |= Notification.FLAG_SHOW_LIGHTS; 
	    
	    // 点击通知后的动作
	    if(CommonUtil.objectIsNotNull(msgOther)){
	    	Intent intent = new Intent(mContext, WebActivity.class);//新建Intent，准备启动WebActivity
		    intent.putExtra("nameStr", "消息详情");
		    intent.putExtra("linkStr", msgOther);
		    // Using the counter as the request code keeps each PendingIntent distinct, so
		    // FLAG_UPDATE_CURRENT does not overwrite the link of an earlier notification with this
		    // one's.
		    PendingIntent contentIntent = PendingIntent.getActivity(mContext, uniqueSequence, intent,PendingIntent.FLAG_UPDATE_CURRENT );//新建PendingIntent，通过该对象启动intent指定的activity
		    mNotification.contentIntent = contentIntent;
	    }
	    
	 // 通知管理器
	    NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    // The post-increment uses the current value as the id, matching the request code above,
	    // then advances it so the next notification does not replace this one.
	    mNotificationManager.notify(uniqueSequence++, mNotification);
	} 	
}
