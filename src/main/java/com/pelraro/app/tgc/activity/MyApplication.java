/*
 * Application subclass that sets up shared state when the process starts and shows incoming chat
 * messages. onCreate resets the current user and the web socket instance, creates the static
 * preference helper, and registers a local broadcast receiver. The receiver parses each message's
 * content as JSON in two stages and, by message type, shows a toast and, when the notice setting
 * is on, a notification.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.pelraro.app.tgc.activity.chat.ChatMessage;
import com.pelraro.app.tgc.activity.chat.MessageFromToUser;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.MessageEntity;
import com.pelraro.app.tgc.common.MyWebSocketClient;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.NotificationUtil;
import com.pelraro.app.tgc.util.PhoneHelper;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	/**
	 * Static so screens can reach it through getSharePreferenceUtil; it stays null until onCreate
	 * has run.
	 */
	private static SharePreferenceUtil sharePreferenceUtil = null;
	private PhoneHelper phoneHelper;
	private Activity mainTabActivity;
	private Context mContext;
	public static boolean loadImage = true;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Both are cleared at process start so no user or socket state carries over from an
		// earlier session.
		CurrentUser.clear();
		MyWebSocketClient.clearInstance();
		sharePreferenceUtil = new SharePreferenceUtil(MyApplication.this,
				"tgcFile");
		phoneHelper = new PhoneHelper(this);
		MyWebSocketClient.setApplication(MyApplication.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelraro.app.tgc.message");
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this process
		// with this action reach MsgReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(MsgReceiver, intentFilter);
	}

	public PhoneHelper getPhoneHelper() {
		return phoneHelper;
	}

	public static SharePreferenceUtil getSharePreferenceUtil() {
		return sharePreferenceUtil;
	}

	public Activity getMainTabActivity() {
		return mainTabActivity;
	}

	public void setMainTabActivity(Activity mainTabActivity) {
		this.mainTabActivity = mainTabActivity;
	}

	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a Serializable ChatMessage under "message"; its content is itself a JSON
			// string.
			ChatMessage msg = (ChatMessage) intent
					.getSerializableExtra("message");
			System.out.println("Application >>" + msg.getMsgContent());
			try {
				// The content is parsed into a MessageEntity, whose msgFromTo field is another
				// JSON string parsed into a MessageFromToUser.
				JSONObject msgJson = new JSONObject(msg.getMsgContent());
				MessageEntity msgEntity = new MessageEntity();
				msgEntity = (MessageEntity) CommonUtil.getObjectFromJson(
						msgJson, msgEntity);
				String msgContent = msgEntity.getMsgContent();
				String msgOther = msgEntity.getMsgOther();
				String msgType = msgEntity.getMsgType();
				MessageFromToUser msgFromTo = new MessageFromToUser();
				msgFromTo = (MessageFromToUser) CommonUtil.getObjectFromJson(
						new JSONObject(msgEntity.getMsgFromTo()), msgFromTo);
				System.out.println(msgFromTo.getFromUserId());
				// 类型为0的消息
				if (String.valueOf(0).equals(msgType)) {
					// A sender/receiver object reported empty marks a local message, which gets a
					// toast but never a notification.
					if (msgFromTo.isEmpty()) {
						Toast.makeText(mContext, "本地消息：\n" + msgContent,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "服务器消息：\n" + msgContent,
								Toast.LENGTH_SHORT).show();
						// Notifications for type 0 and type 1 appear only when the message notice
						// setting is checked; the toast always shows.
						if(sharePreferenceUtil.isCheckedMsgNotice()){
							NotificationUtil.createMsgNotification(mContext,
									msgContent, msgOther);
						}
					}
				} // 文件类消息
				else if (String.valueOf(1).equals(msgType)) {
					Toast.makeText(mContext,
							"服务器消息[文件]：\n" + msgEntity.getMsgOther(),
							Toast.LENGTH_SHORT).show();
					if(sharePreferenceUtil.isCheckedMsgNotice()){
						NotificationUtil.createMsgNotification(mContext, "[文件]"
								+ msgContent, msgOther);
					}
				} // 其他消息类型
				else {
					Toast.makeText(mContext, "服务器消息[未知消息类型]：\n",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
}
