/*
 * Starts and stops NotificationService for a Context, passing the chosen icon as the
 * NOTIFICATION_ICON extra. setNotificationIcon must be called before startService to take effect;
 * otherwise 0 is sent.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;

//推送服务管理
public class ServiceManager {

	private Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class).putExtra("NOTIFICATION_ICON", notificationIcon));
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}
