/*
 * Registration choice screen with three targets. Login replaces this screen. Guide registration
 * receives six user-detail extras copied from the intent that started this screen. Guest
 * registration needs no extras. Both registration routes leave this screen in place beneath them.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelraro.app.tgc.R;

/**
 * 注册选择页
 */

public class RegisterActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private Button goRegisterGuide,goRegisterGuest; //注册button
	private RelativeLayout toLogin; //登录界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setContentView(R.layout.activity_register);
		
		goRegisterGuest = (Button) findViewById(R.id.goRegisterGuest);
		goRegisterGuide = (Button) findViewById(R.id.goRegisterGuide);
		toLogin = (RelativeLayout) findViewById(R.id.toLogin);
		
		goRegisterGuest.setOnClickListener(this);
		goRegisterGuide.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		inte=getIntent();
	}
	/**
	 * Set in onCreate before any click can reach onClick, and read only by the guide branch.
	 */
	private Intent inte;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toLogin:
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.goRegisterGuide:
			intent = new Intent(mContext, GuideRegisterActivity.class);
			// Each extra is copied unchanged; one missing from the incoming intent is passed on as
			// null.
			String userName = inte.getStringExtra("userName");
			String userCard = inte.getStringExtra("userCard");
			String userNo1 = inte.getStringExtra("userNo1");
			String userNo2 = inte.getStringExtra("userNo2");
			String userMobile = inte.getStringExtra("userMobile");
			String userEmail = inte.getStringExtra("userEmail");
			intent.putExtra("userName", userName);
			intent.putExtra("userCard", userCard);
			intent.putExtra("userNo1", userNo1);
			intent.putExtra("userNo2", userNo2);
			intent.putExtra("userMobile", userMobile);
			intent.putExtra("userEmail", userEmail);
			
			startActivity(intent);
			break;
		case R.id.goRegisterGuest:
			intent = new Intent(mContext, GuestRegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
