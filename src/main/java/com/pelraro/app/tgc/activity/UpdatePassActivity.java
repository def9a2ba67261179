/*
 * Lets the logged-in user change the password. The button handler checks the three fields in
 * order, then sends the old and new passwords, each double-hashed, through CommonHandlerThread's
 * "updateLoginPass" call. mHandler receives the reply. On success it logs the user out fully,
 * clearing the stored user, auto-login, saved password and web-socket instance, then restarts at
 * LoginActivity and finishes the main tab screen held by MyApplication.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.common.MyWebSocketClient;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import org.json.JSONObject;

// 修改密码
public class UpdatePassActivity extends Activity {
	private Context mContext;
	private Dialog mDialog;
	private Handler mHandler;

	private EditText editTextOldPass;
	private EditText editTextPass;
	private EditText editTextPassOk;
	private Button buttonOK;

	private MyApplication application;

	private SharePreferenceUtil sharePreferenceUtil;

	// 返回按钮
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pass);
		mContext = this;
		// application is kept so the success path can reach and finish the main tab activity it
		// records.
		application = (MyApplication) mContext.getApplicationContext();
		sharePreferenceUtil = MyApplication.getSharePreferenceUtil();

		// 默认隐藏软键盘
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editTextOldPass = (EditText) findViewById(R.id.editTextOldPass);

		editTextPass = (EditText) findViewById(R.id.editTextPass);

		editTextPassOk = (EditText) findViewById(R.id.editTextPassOk);

		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPass = editTextOldPass.getEditableText().toString();
				String userPass = editTextPass.getEditableText().toString();
				String userPassOk = editTextPassOk.getEditableText().toString();

				// Checks run in this order, and only the first failing one shows its toast;
				// nothing is sent until all of them pass.
				if (CommonUtil.objectIsNull(oldPass)) {
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
				} else if (CommonUtil.objectIsNull(userPass)) {
					Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
				} else if (CommonUtil.objectIsNull(userPassOk)) {
					Toast.makeText(mContext, "请确认新密码", Toast.LENGTH_LONG).show();
				} else if (userPass.length() < 6 || userPass.length() > 20) {
					Toast.makeText(mContext, "新密码该为6-20位字符",
							Toast.LENGTH_LONG).show();
				} else if (CommonUtil.isSpecialString(userPass)) {
					Toast.makeText(mContext, "新密码不能含有特殊符号",
							Toast.LENGTH_LONG).show();
				} else if (!userPass.equals(userPassOk)) {
					Toast.makeText(mContext, "新密码与确认密码不匹配",
							Toast.LENGTH_LONG).show();
				} else if (userPass.equals(oldPass)) {
					// Old and new are compared as typed text, before any hashing.
					Toast.makeText(mContext, "旧密码与新密码不能相同",
							Toast.LENGTH_LONG).show();
				} else {
					// A fresh dialog is created for each submission, and mHandler dismisses it
					// when the reply arrives.
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					mDialog.show();
					// Each password becomes the MD5 of its upper-cased MD5 hex, upper-cased again;
					// only these hashes are passed to the request.
					oldPass = CommonUtil.MD5(
							CommonUtil.MD5(oldPass).toUpperCase())
							.toUpperCase();
					userPass = CommonUtil.MD5(
							CommonUtil.MD5(userPass).toUpperCase())
							.toUpperCase();
					// The user key is read from CurrentUser at submit time. mHandler is already
					// set, because loadHandler runs at the end of onCreate, before any click can
					// be handled.
					new CommonHandlerThread(mHandler, "updateLoginPass",
							CurrentUser.getCurrentUser().getUserKey(), oldPass,
							userPass).start();
				}
			}
		});
		
		loadHandler();
	}

	private void loadHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				JSONObject jsonObj;
				// The dialog is dismissed before any branch, so every reply, success or failure,
				// releases the screen.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					case 1:
						jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							Toast.makeText(mContext,
									jsonObj.getString("content"),
									Toast.LENGTH_SHORT).show();

							// 清空用户登录信息
							CurrentUser.clear();

							// 修改密码成功后强制退出
							sharePreferenceUtil.setAutoLogin(false);
							// Auto-login is turned off and the saved password cleared, so the next
							// launch requires signing in again.
							sharePreferenceUtil.setUsePass(null);

							// 移除webSocket单点登录功能实例
							MyWebSocketClient.clearInstance();

							// 跳转登录界面
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							// NEW_TASK with CLEAR_TASK starts LoginActivity in a cleared task, so
							// back cannot return to screens of the logged-out session.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();

							// 结束主页Activity
							if (application.getMainTabActivity() != null) {
								// The main tab activity is held in MyApplication. It is finished
								// here and the reference dropped so it is not reused.
								application.getMainTabActivity().finish();
								application.setMainTabActivity(null);
							}

						} else {
							Toast.makeText(mContext,
									jsonObj.getString("content"),
									Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						// Any message code other than 1 is treated as a network failure.
						Toast.makeText(mContext, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				} catch (Exception e) {
					// JSON parsing failures and a null obj also end here, with the same network
					// toast.
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}

		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes directly, and the event still goes on to the default handling.
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
