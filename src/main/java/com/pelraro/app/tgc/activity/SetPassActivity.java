/*
 * Sets a new password for the user id, mobile and email passed in the intent, showing the account
 * name kept in shared preferences. Submitting checks both fields in a fixed order, double-hashes
 * the password and sends "changeGuidePwd" on a CommonHandlerThread. mHandler gets the reply on the
 * main thread, dismisses the dialog and, on success, returns to LoginActivity with CLEAR_TOP; the
 * top link does the same without saving anything.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import org.json.JSONObject;

/**
 * 
 * 重置密码页面
 *
 */
public class SetPassActivity extends Activity {
	private SharePreferenceUtil sharePreferenceUtil;
	private TextView userCardText;
	private EditText editTextPass;
	private EditText editTextPassOk;
	private Button setPassPre;
	private String userId;
	private String userMobile;
	private String email;
	private Context mContext;
	private Dialog mDialog;
	private Handler mHandler;
	private Button buttonOK;
	private RelativeLayout toLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pass);
		sharePreferenceUtil = MyApplication.getSharePreferenceUtil();
		userCardText = (TextView) findViewById(R.id.userCardText);
		mContext = this;
		userId = getIntent().getStringExtra("userId");
		userMobile = getIntent().getStringExtra("userMobile");
		email = getIntent().getStringExtra("email");
		// Keeps the soft keyboard closed when the page opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		userCardText.setText("登录帐号：" + sharePreferenceUtil.getUserCard());
		toLogin = (RelativeLayout) findViewById(R.id.toLogin);
		toLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
				// it, this one included, are closed and it comes to the front.
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					);
				startActivity(intent);
			}

		});
		editTextPass = (EditText) findViewById(R.id.editTextPass);
		editTextPassOk = (EditText) findViewById(R.id.editTextPassOk);
		setPassPre = (Button) findViewById(R.id.setPassPre);
		setPassPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonOK = (Button) findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userPass = editTextPass.getEditableText().toString();
				String userPassOk = editTextPassOk.getEditableText().toString();
				// Checks run in order and the first failure shows its message: empty new password,
				// empty confirmation, mismatch, length outside 6 to 20 inclusive, then special
				// characters. For example, a matching "abc12" fails the length check.
				if (CommonUtil.objectIsNull(userPass)) {
					Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
				} else if (CommonUtil.objectIsNull(userPassOk)) {
					Toast.makeText(mContext, "请确认新密码", Toast.LENGTH_LONG).show();
				} else if (!userPass.equals(userPassOk)) {
					Toast.makeText(mContext, "新密码与确认密码不匹配", Toast.LENGTH_LONG).show();
				} else if (userPass.length() < 6 || userPass.length() > 20) {
					Toast.makeText(mContext, "密码该为6-20位字符", Toast.LENGTH_LONG).show();
				} else if (CommonUtil.isSpecialString(userPass)){
					Toast.makeText(mContext, "密码不能含有特殊符号", Toast.LENGTH_LONG).show();
				} else {
					// A new dialog with no message is built on each submit and kept in mDialog so
					// the handler can dismiss it.
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					mDialog.show();
					// Only the hash leaves the device: MD5 of the password, uppercased, hashed
					// with MD5 again and uppercased.
					userPass=CommonUtil.MD5(CommonUtil.MD5(userPass).toUpperCase()).toUpperCase();
					new CommonHandlerThread(mHandler, "changeGuidePwd",userId,userMobile,email, userPass).start();
				}
			}
		});
		// The handler is built at the end of onCreate; clicks arrive only afterwards, so mHandler
		// is set before any request thread starts.
		loadHandler();
		
	}
	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				try {
					switch (msg.what) {
					// A what of 1 means the call returned a body; any other code is shown as a
					// network failure.
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// This activity is not finished here; it closes only if CLEAR_TOP
							// finds a LoginActivity below it.
							startActivity(intent);
							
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
					// Reached on bad JSON or a missing key in the reply.
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back finishes the activity and still passes the key event on to the superclass.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return super.onKeyDown(keyCode, event);
			}
			/** 
		     * 防注入：清除含有 ' ; 或 -- 的行
		     */  
		    public static String transactSQLInjection(String param) {  
		        // Without DOTALL the dot stops at line breaks, so each line holding ', ; or -- is
		        // replaced with nothing and the result is trimmed. For example, "ab;c" becomes "",
		        // "ok\nx--y" becomes "ok", and null is returned as null.
		        return param !=null? param .replaceAll(".*([';]+|(--)+).*", "") .trim() : param;  
		    }  
}
