/*
 * Collects appeal text for the item whose "deductKeyId" came in the launching intent, and submits
 * it as an "addUserAppeal" call through CommonHandlerThread. The call also carries the current
 * user's key and name. A modal request dialog stays up from submission until mHandler receives the
 * reply. mHandler then dismisses the dialog, shows the server's "content" message, and closes the
 * screen only when the result is "success".
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;

import org.json.JSONObject;

public class AppealActivity extends Activity {
	private Context mContext;
	private RelativeLayout backLayout;
	private EditText appealText;
	private Button buttonOk;
	private Dialog mDialog;
	/**
	 * Created in loadHandler at the end of onCreate. The click listener reads it only when tapped,
	 * so it is already set before any request can start.
	 */
	private Handler mHandler;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        mContext = this;
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener () {
			public void onClick(View arg0) {
				finish();
			}
			
		});
		appealText = (EditText)findViewById(R.id.appealText);
		buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String appealTextStr = appealText.getEditableText().toString();
				// Empty input stops here with a prompt and no dialog, so no request is sent.
				if(CommonUtil.objectIsNull(appealTextStr)){
					Toast.makeText(mContext, "请输入申述的内容", Toast.LENGTH_LONG).show();
				}else{
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					mDialog.show();
					// The id is read from the launching intent's extras, so callers must put
					// "deductKeyId" there.
					String deductKeyId = getIntent().getExtras().get("deductKeyId").toString();
					new CommonHandlerThread(mHandler,"addUserAppeal",deductKeyId,appealTextStr,CurrentUser.getCurrentUser().getUserKey(),CurrentUser.getCurrentUser().getUserName()).start();
				}
				
				
			}
        });
        loadHandler();
	}
	private void loadHandler(){
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				// Dismissed first on every reply, including network and parse failures, so any
				// reply clears the dialog.
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
   			 	try{
   	   		 		switch (msg.what){
   		    	   		 // A what of 1 carries the reply as JSON text in obj. Any other what value
   		    	   		 // is shown as a connection failure.
   		    	   		 case 1:
   		    	   			JSONObject jsonObj = new JSONObject(msg.obj.toString());
   		    	   			if("success".equals(jsonObj.getString("result"))){ 
   		    	   				Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
   		    	   				// Only a "success" result closes the screen. Other results leave
   		    	   				// the typed text in place so it can be resubmitted.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
        }
        return super.onKeyDown(keyCode, event);
	}
}
