/*
 * Handles password recovery by checking the entered account and email, then sending them as a
 * "findPwd" call through CommonHandlerThread while a modal request dialog is up. mHandler reports
 * the server's "content" message. On "success" it opens LoginActivity and closes this screen; any
 * other outcome keeps the form open for another try.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;

import org.json.JSONObject;

public class ConfirmMsgActivity extends Activity {
	private Context mContext;
	private RelativeLayout toLogin;
	private EditText editTextUserLogo,editTextUserEmail;
	private Button buttonOK;
	private Dialog mDialog;
	private Handler mHandler;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_msg);
        mContext = this;
        editTextUserLogo = (EditText)findViewById(R.id.editTextUserLogo);
        editTextUserEmail = (EditText)findViewById(R.id.editTextUserEmail);
        toLogin = (RelativeLayout)findViewById(R.id.toLogin);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and removes the
        // activities above it. This screen does not call finish on this path.
        toLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
        	
        });
		buttonOK = (Button)findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userLogo = editTextUserLogo.getEditableText().toString();
				String userEmail = editTextUserEmail.getEditableText().toString();
				// Checks run in order and stop at the first failure: empty account, empty email,
				// then email format through CommonUtil.checkEmail. Each failure shows its own
				// prompt and sends no request.
				if(CommonUtil.objectIsNull(userLogo)){
					Toast.makeText(mContext, "请输入账号", Toast.LENGTH_SHORT).show();
				}else if(CommonUtil.objectIsNull(userEmail)){
					Toast.makeText(mContext, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
				}else if(!CommonUtil.checkEmail(userEmail)){
					Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
				}else{
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					mDialog.show();
		    		// Sends the text as typed. mHandler is created by loadHandler at the end of
		    		// onCreate, so it is in place before any tap.
		    		new CommonHandlerThread(mHandler,"findPwd",userLogo,userEmail).start();
				}
			}
        });
        loadHandler();
	}
	private void loadHandler(){
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				// Dismissed first on every reply, so the dialog is cleared even if parsing fails.
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
   			 	try{
   	   		 		switch (msg.what){
   		    	   		 // A what of 1 carries the reply as JSON text. Other values, and any
   		    	   		 // exception while parsing, are shown as a connection problem.
   		    	   		 case 1:
   		    	   			JSONObject jsonObj = new JSONObject(msg.obj.toString());
   		    	   			if("success".equals(jsonObj.getString("result"))){ 
   		    	   				Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
   		    	   				// Unlike the toLogin path, this starts LoginActivity without flags
   		    	   				// and then finishes this screen.
   		    	   				Intent intent = new Intent(mContext,LoginActivity.class);
   				    				startActivity(intent);
   		    	   				finish();
   		    	   			}else{
   		    	   				Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
   		    	   			 	System.out.println(jsonObj.getString("content"));  
   		    	   			}
   		    	   			break;
   		    	   		 default:
   		    	   		 	 Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
    	   		 		 	 System.out.println("调用app接口失败"); 
   		    	   	}
   	   		 	} catch (Exception e) {
   	   		 		e.printStackTrace();
   	    	   		Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
   	   			 	System.out.println("调用app接口失败"); 
   	   		 	}
			}
		};
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the event still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
        }
        return super.onKeyDown(keyCode, event);
	}
}
