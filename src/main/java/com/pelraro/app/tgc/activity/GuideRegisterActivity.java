/*
 * Collects a tour guide's registration details (name, ID card number, two guide-certificate
 * fields, mobile and email), checks them in a fixed order when "next" is pressed, and passes the
 * valid set to a CommonHandlerThread under the operation name "guideRegister", together with
 * mHandler. The handler built by loadHandler dismisses the progress dialog. For a message with
 * what 1 whose JSON result is "success", it opens SetPassActivity with the returned userId, mobile
 * and email. The "previous" button and onCreate use the same six extra keys, so typed values can
 * travel out to RegisterActivity and back into this form.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import org.json.JSONObject;

//导游注册页面
public class GuideRegisterActivity extends Activity{
	private Context mContext;
	/**
	 * A new progress dialog is made for each submit, and the handler dismisses it on any reply,
	 * successful or not.
	 */
	private Dialog mDialog;
	/**
	 * This is set only by loadHandler at the end of onCreate, and clicks can only arrive after
	 * onCreate returns, so it is already built when a click passes it to the thread.
	 */
	private Handler mHandler;
	private SharePreferenceUtil sharePreferenceUtil;//系统配置工具类
	
	private EditText editTextUserName,editTextUserCard,editTextUserNo1,editTextUserNo2,editTextUserMobile,editTextUserEmail;
	private RelativeLayout toLogin;//转到导游登录页面
	private Button guideRegisterNext,guideRegisterPre;//导游注册/下一步、上一步
	
	/**
	 * This is the launch intent, whose extras prefill the six fields; its keys match the ones the
	 * previous button writes.
	 */
	private Intent inte;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register);
		mContext = this;
		sharePreferenceUtil = MyApplication.getSharePreferenceUtil();
		
		// Keeps the soft keyboard closed when the window first gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//获取intent
		inte = getIntent();
		//转到导游登录页面
		toLogin = (RelativeLayout) findViewById(R.id.toLogin);
		toLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,LoginActivity.class);
				// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
				// screens above it, this one included, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//姓名
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		//身份证号码
		editTextUserCard = (EditText) findViewById(R.id.editTextUserCard);
		//导游证号1
		editTextUserNo1 = (EditText) findViewById(R.id.editTextUserNo1);
		//导游证号2
		editTextUserNo2 = (EditText) findViewById(R.id.editTextUserNo2);
		//手机号码
		editTextUserMobile = (EditText) findViewById(R.id.editTextUserMobile);
		//电子邮件
		editTextUserEmail = (EditText) findViewById(R.id.editTextUserEmail);
		//按钮注册/下一步
		guideRegisterNext = (Button) findViewById(R.id.guideRegisterNext);
		//按钮注册/上一步
		guideRegisterPre = (Button) findViewById(R.id.guideRegisterPre);
		
		// A missing extra gives null, which EditText shows as an empty field, so a visit without
		// extras starts blank.
		setValueToEditText(editTextUserName,inte.getStringExtra("userName"));
		setValueToEditText(editTextUserCard,inte.getStringExtra("userCard"));
		setValueToEditText(editTextUserNo1,inte.getStringExtra("userNo1"));
		setValueToEditText(editTextUserNo2,inte.getStringExtra("userNo2"));
		setValueToEditText(editTextUserMobile,inte.getStringExtra("userMobile"));
		setValueToEditText(editTextUserEmail,inte.getStringExtra("userEmail"));
		
		//按钮注册/上一步
		guideRegisterPre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,RegisterActivity.class);
				//姓名
				String userName = editTextUserName.getEditableText().toString();
				//身份证号码
				String userCard = editTextUserCard.getEditableText().toString();
				//导游证号码1
				String userNo1 = editTextUserNo1.getEditableText().toString();
				//导游证号码2
				String userNo2 = editTextUserNo2.getEditableText().toString();
				//手机号码
				String userMobile = editTextUserMobile.getEditableText().toString();
				//电子邮件
				String userEmail = editTextUserEmail.getEditableText().toString();
				
				 // These are the same keys that onCreate reads, so any screen that relaunches this
				 // one with these extras restores the form as typed.
				 intent.putExtra("userName",userName);
				 
				 intent.putExtra("userCard",userCard);
				 
				 intent.putExtra("userNo1",userNo1);
				 
				 intent.putExtra("userNo2",userNo2);
				 
				 intent.putExtra("userMobile",userMobile);
				 
				 intent.putExtra("userEmail",userEmail);
				
				GuideRegisterActivity.this.startActivity(intent);
			}
		});
		
		//按钮注册/下一步
		guideRegisterNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//姓名
				String userName = editTextUserName.getEditableText().toString();
				//身份证号码
				String userCard = editTextUserCard.getEditableText().toString();
				//导游证号码1
				String userNo1 = editTextUserNo1.getEditableText().toString();
				//导游证号码2
				String userNo2 = editTextUserNo2.getEditableText().toString();
				//手机号码
				String userMobile = editTextUserMobile.getEditableText().toString();
				//电子邮件
				String userEmail = editTextUserEmail.getEditableText().toString();
				
				// Checks stop at the first failure and show one toast; for example, a filled name
				// with an empty ID number shows only the ID prompt. The second certificate field
				// is not checked, and the mobile is checked only through checkPhoneNumber.
				if (CommonUtil.objectIsNull(userName)) {
					Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_LONG).show();
				} else if (CommonUtil.objectIsNull(userCard)) {
					Toast.makeText(mContext, "请输入身份证号", Toast.LENGTH_LONG).show();
				}else if (CommonUtil.objectIsNull(userNo1)) {
					Toast.makeText(mContext, "请输入导游证号", Toast.LENGTH_LONG).show();
				}
				else if (!CommonUtil.checkPhoneNumber(userMobile)) {// 验证手机号输入是否正确
					Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
				else if (CommonUtil.objectIsNull(userEmail)) {
					Toast.makeText(mContext, "请输入邮箱地址", Toast.LENGTH_LONG).show();
				}
				else if (!CommonUtil.checkEmail(userEmail)) {// 验证邮箱输入是否正确
					Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
				} else {
					//添加进度框
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					mDialog.show();
					
					//设置身份证号
					sharePreferenceUtil.setUserCard(userCard);
					
					// After the operation name, the arguments run in this order: name, ID, the two
					// certificate fields, mobile, email. The result comes back as a message to
					// mHandler.
					CommonHandlerThread commonHandlerThread = new CommonHandlerThread(mHandler,
							"guideRegister",userName,userCard,userNo1,userNo2,userMobile,userEmail);
					commonHandlerThread.start();
				}
			}
		});
		//加载Handler
		loadHandler();
		
		
	}
	
	//将值设置到EditText中
	public void setValueToEditText(EditText editText,String value){
		// A thin wrapper over setText, used for each prefilled field.
		editText.setText(value);
	}

	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed first, so every outcome, including the exception path
				// below, clears the spinner.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				JSONObject jsonObj;
				try {
					switch (msg.what) {
					// A what value of 1 means a reply arrived; the string form of msg.obj is
					// parsed as JSON and read for its "result" and "content" fields.
					case 1:
						jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							System.out.println("-->设置新密码");
							
							//设置密码页面
							Intent intent = new Intent(mContext,SetPassActivity.class);
							
							//基本信息
							intent.putExtra("userId", jsonObj.getJSONObject("content").getString("userId"));
							intent.putExtra("userMobile", jsonObj.getJSONObject("content").getString("userMobile"));
							intent.putExtra("email", jsonObj.getJSONObject("content").getString("email"));
							
							// CLEAR_TOP closes any screens that sit above an existing
							// SetPassActivity in the task.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							startActivity(intent);
						} else {
							// On failure, "content" holds the message shown to the user.
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					// Any other what value is treated as a failed call and reported as a network
					// problem.
					default:
						Toast.makeText(mContext,"请检查网络连接" ,Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				} catch (Exception e) {
					// JSON parse errors or missing keys land here and get the same network prompt
					// as a failed call.
					e.printStackTrace();
					Toast.makeText(mContext,"请检查网络连接" ,Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}
	
	//监听返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			// This closes only this screen; super still runs and receives the key event as well.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
