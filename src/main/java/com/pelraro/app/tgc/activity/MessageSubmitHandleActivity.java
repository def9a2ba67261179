/*
 * Sends the reviewer's decision on a pending change. onCreate reads applyId and recordId and sets
 * up the OK button, the handler and the radio buttons. Clicking OK reads the note text and the
 * chosen option, "1" for the first radio button or "2" for the second, shows a loading dialog and
 * starts a CommonHandlerThread for "approvalTodoUserMsg". The reply's "content" text is shown as a
 * toast, and the screen closes only when the result is "success".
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;

import org.json.JSONObject;

/**
 * [检查人]信息审批
 * 
 * **/
public class MessageSubmitHandleActivity extends Activity{
	private Context mContext;
	private Handler mHandler;
	
	private Button buttonOk;
	private RelativeLayout backLayout;
	private EditText tipContent;
	
	private String applyId="";
	private String recordId="";//数据id
	private String userId="";
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioGroup resultRadioGroup;
	
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_handle);
		mContext=this;
		
		backLayout=(RelativeLayout)this.findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});	
		
		// applyId only decides below whether OK is usable; it is not part of the request.
		applyId=this.getIntent().getStringExtra("applyId");
		recordId=this.getIntent().getStringExtra("recordId");
		userId=(CurrentUser.getCurrentUser()==null?"":CurrentUser.getCurrentUser().getUserKey());
		tipContent=(EditText)this.findViewById(R.id.tipContent);
		buttonOk=(Button)this.findViewById(R.id.buttonOk);
		// Without an applyId the button is disabled but the screen stays open, showing a long
		// toast.
		if(CommonUtil.objectIsNull(applyId)){
			buttonOk.setEnabled(false);
			buttonOk.setClickable(false);
			Toast.makeText(mContext, "参数获取失败", Toast.LENGTH_LONG).show();
		}
		buttonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String feedTextStr=tipContent.getEditableText().toString();
				// A new dialog is created on each click, and mDialog keeps only the latest one,
				// which is the one the handler dismisses.
				mDialog = DialogFactory.createRequestDialog(mContext, null);
				mDialog.show();
				// Starts as "1", so the request sends "1" unless radioButton2 is the checked one.
				String evaluateR = "1";
				if (radioButton1.isChecked()) {
					evaluateR = "1";
				} else if (radioButton2.isChecked()) {
					evaluateR = "2";
				}
				// Arguments are sent in the order userId, recordId, evaluateR, note text, and the
				// note may be empty.
				new CommonHandlerThread(mHandler,"approvalTodoUserMsg",userId,recordId,evaluateR,feedTextStr).start();
			}
		});
		// Created during onCreate, so mHandler is already set by the time any click starts the
		// thread.
		loadHandler();
		
		resultRadioGroup = (RadioGroup) this.findViewById(R.id.resultRadioGroup);
		// These are looked up after the listener is attached, which works because the listener
		// only reads them when clicked.
		radioButton1 = (RadioButton) this.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) this.findViewById(R.id.radioButton2);
		radioButton1.setChecked(true);
		radioButton2.setChecked(false);
		
	}
	
	/**
	 * 处理界面handler
	 * */
	private void loadHandler(){
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The null check is needed because mDialog is only created on the first click.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							Toast.makeText(mContext, jsonObj.getString("content"),Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// A failed submission leaves the screen open, so the reviewer can
							// submit again.
							Toast.makeText(mContext, jsonObj.getString("content"),Toast.LENGTH_SHORT).show();
							System.out
									.println(jsonObj.getString("content"));
						}
						break;

					default:
						Toast.makeText(mContext, "请检查网络连接",Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",Toast.LENGTH_SHORT).show();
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
