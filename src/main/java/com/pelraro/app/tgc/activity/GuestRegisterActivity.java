/*
 * Registration form with account, password, password confirmation, email and an agreement
 * checkbox. Register validates the fields in a fixed order and stops at the first failure with a
 * toast; when all pass it shows a request dialog, hashes the password and starts a background
 * "register" call. The handler dismisses the dialog, shows the server's content message and, on
 * success, opens LoginActivity and finishes. Other controls open the login screen, open the
 * agreement page in WebActivity, or just finish.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;

import org.json.JSONObject;

public class GuestRegisterActivity extends Activity {

	private Handler mHandler;
	private Context mContext;

	private Dialog mDialog;

	private EditText editTextLogo;
	private EditText editTextPass;
	private EditText editTextPassOk;
	/**
	 * Email field; the name is spelled as it stands.
	 */
	private EditText editTextEamil;
	private Button buttonRegister;

	private CheckBox agreeCheckBox;
	private TextView packText;
	// 前往登录
	private RelativeLayout toLogin;
	private Button guestRegisterPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_register);
		mContext = this;

		toLogin = (RelativeLayout) findViewById(R.id.toLogin);
		toLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				// CLEAR_TOP: if LoginActivity is already in the task, the activities above it,
				// this one included, are removed instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		packText = (TextView) findViewById(R.id.packText);
		editTextLogo = (EditText) findViewById(R.id.editTextLogo);
		editTextPass = (EditText) findViewById(R.id.editTextPass);
		editTextPassOk = (EditText) findViewById(R.id.editTextPassOk);

		editTextEamil = (EditText) findViewById(R.id.editTextEamil);

		// 是否同意
		agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
		// 注册
		buttonRegister = (Button) findViewById(R.id.buttonRegister);
		// 返回
		guestRegisterPre = (Button) findViewById(R.id.guestRegisterPre);

		guestRegisterPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 用户协议
		packText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				try {
					// The agreement page's title and address go to WebActivity as extras under the
					// keys nameStr and linkStr.
					intent.putExtra("nameStr", "用户条约");
					intent.putExtra("linkStr", "http://guide-portal.example/DYZX/app/packText.html");
				} catch (Exception e) {
					e.printStackTrace();
				}

				intent.setClass(mContext, WebActivity.class);
				startActivity(intent);
			}
		});
		// 注册
		buttonRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing is checked or sent unless the agreement box is ticked; otherwise only a
				// toast appears.
				if (agreeCheckBox.isChecked()) {
					/*判断规则： 输入验证
						1.输入内容不为空：用户名，密码，邮箱
						2.用户名6-24字符，密码6-20字符
						3.邮箱格式正确
					*/
					String userLogo = CommonUtil.objectToString(editTextLogo.getEditableText().toString());
					// Only the account goes through objectToString; the password, confirmation and
					// email are checked exactly as typed.
					String userPass = editTextPass.getEditableText().toString();
					String userPassOk = editTextPassOk.getEditableText().toString();
					String userEmail = editTextEamil.getEditableText().toString();

					if (CommonUtil.objectIsNull(userLogo)) {
						Toast.makeText(mContext, "请输入帐号", Toast.LENGTH_LONG).show();
					} else {
						// The bounds are inclusive: lengths 6 and 24 pass, 5 and 25 fail.
						if (userLogo.length() < 6 || userLogo.length() > 24) {
							Toast.makeText(mContext, "账号该为6-24位字符", Toast.LENGTH_LONG).show();
						} else if (CommonUtil.isSpecialString(userLogo)) {
							Toast.makeText(mContext, "账号不能有特殊字符", Toast.LENGTH_LONG).show();
						} else if (!CommonUtil.checkChinese(userLogo)) {
							// Input is refused when checkChinese returns false; the password check
							// below uses the same rule.
							Toast.makeText(mContext, "账号不能为中文", Toast.LENGTH_LONG).show();
						} else if (CommonUtil.objectIsNull(userEmail)) {
							Toast.makeText(mContext, "请输入邮箱地址", Toast.LENGTH_LONG).show();
						} else if (!CommonUtil.checkEmail(userEmail)) {
							Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
						} else if (CommonUtil.objectIsNull(userPass)) {
							Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
						} else if (userPass.length() < 6 || userPass.length() > 20) {
							// Checked only after the email passes, so a bad email together with a
							// short password shows only the email message.
							Toast.makeText(mContext, "密码该为6-20位字符", Toast.LENGTH_LONG).show();
						} else if (CommonUtil.isSpecialString(userPass)) {
							Toast.makeText(mContext, "密码不能有特殊字符", Toast.LENGTH_LONG).show();
						} else if (!CommonUtil.checkChinese(userPass)) {
							Toast.makeText(mContext, "密码不能为中文", Toast.LENGTH_LONG).show();
						} else if (CommonUtil.objectIsNull(userPassOk)) {
							Toast.makeText(mContext, "请输入确认密码", Toast.LENGTH_LONG).show();

						} else if (!userPass.equals(userPassOk)) {
							// Exact comparison of the raw texts, done before any hashing.
							Toast.makeText(mContext, "密码与确认密码不匹配", Toast.LENGTH_LONG).show();
						} else {
							// Reached only when every check above passes; the dialog stays up
							// until the handler dismisses it.
							mDialog = DialogFactory.createRequestDialog(mContext, null);
							mDialog.show();

							// 提交请求
							userPass = CommonUtil.MD5((CommonUtil.MD5(userPass)).toUpperCase()).toUpperCase();
							// userPass now holds the uppercased MD5 of the uppercased MD5 of the
							// typed password; only this hash is sent, together with the account
							// and the email.
							new CommonHandlerThread(mHandler, "register", userLogo, userPass, userEmail).start();
						}
					}

				} else {
					Toast.makeText(mContext, "请同意导游征信系统用户条约", Toast.LENGTH_LONG).show();
				}
			}
		});

		loadHandler();
	}

	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first, so the dialog closes on success, on failure and on an
				// exception.
				if (mDialog != null && mDialog.isShowing()) {
					// 关闭请求对话框
					mDialog.dismiss();
				}
				try {
					JSONObject jsonObj = null;
					switch (msg.what) {
					case 1:
						jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							// 跳转到登陆界面
							Intent intent = new Intent(mContext, LoginActivity.class);
							// A plain intent without flags, unlike the toLogin link; finish then
							// removes the form from the stack.
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					// Parsing errors and missing keys end here with a network message, and the
					// form stays open.
					System.out.println("catch异常，调用app接口失败");
				}

			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key only finishes, returning to the previous screen in the stack.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
