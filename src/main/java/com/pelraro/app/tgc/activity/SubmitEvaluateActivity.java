/*
 * Lets the user rate a guide, whose id comes from the "guideId" intent extra, and add written
 * feedback. On submit, the click listener checks the text, shows a request dialog, turns the radio
 * choice into "1", "2" or "3", and starts a CommonHandlerThread with mHandler. mHandler is built
 * in loadHandler. It dismisses the dialog and reads the result and content fields from the JSON
 * reply. The radio buttons and mHandler are assigned later in onCreate than the click listener,
 * but both are ready before any click, because onCreate finishes first.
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
 * 导游评价
 */
public class SubmitEvaluateActivity extends Activity {
	
	private Context mContext;
	private RelativeLayout backLayout;
	private RadioGroup resultRadioGroup;
	private RadioButton goodRadioButton;
	private RadioButton normalRadioButton;
	private RadioButton badRadioButton;
	private EditText feedText;
	private Button buttonOk;
	
	//处理接口返回结果
	private Handler mHandler;
	//用户Id
	private String userId;
	//导游Id
	private String guideId;
	//加载对话框
	private Dialog mDialog;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_evaluate);
		
		mContext = this;
		
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		guideId = getIntent().getStringExtra("guideId");
		// When there is no current user, an empty string is sent as the user id.
		userId = CurrentUser.getCurrentUser() == null ? "" : CurrentUser.getCurrentUser().getUserKey();
		
		feedText = (EditText) findViewById(R.id.feedText);
		buttonOk = (Button) findViewById(R.id.buttonOk);
		
		// If guideId is missing, the button is disabled, so no request can be sent. The screen
		// stays open with only a toast.
		if (CommonUtil.objectIsNull(guideId)) {
			buttonOk.setEnabled(false);
			buttonOk.setClickable(false);
			Toast.makeText(mContext, "参数获取失败", Toast.LENGTH_LONG).show();
		}
		
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String feedTextStr = feedText.getEditableText().toString();
				// Input that CommonUtil.objectIsNull rejects only shows a prompt; no dialog
				// appears and no request is made.
				if (CommonUtil.objectIsNull(feedTextStr)) {
					Toast.makeText(mContext, "请输入评价信息", Toast.LENGTH_LONG).show();
				} else {
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					mDialog.show();
					
					// If no button is checked, the value falls back to "1", the same as a good
					// rating. For example, a checked normal button sends "2".
					String evaluateR;
					if (goodRadioButton.isChecked()) {
						evaluateR = "1";
					} else if (normalRadioButton.isChecked()) {
						evaluateR = "2";
					} else if (badRadioButton.isChecked()){
						evaluateR = "3";
					} else {
						evaluateR = "1";
					}
					
					// The thread reports its outcome to mHandler, which closes the dialog opened
					// just above.
					new CommonHandlerThread(mHandler, "doUserEvaluate", userId, guideId, evaluateR, feedTextStr).start();
				}
				
			}
		});
		
		// Must run before any click can start the thread, since the thread is given mHandler.
		loadHandler();
		
		resultRadioGroup = (RadioGroup) findViewById(R.id.resultRadioGroup);
		goodRadioButton = (RadioButton) findViewById(R.id.goodRadioButton);
		normalRadioButton = (RadioButton) findViewById(R.id.normalRadioButton);
		badRadioButton = (RadioButton) findViewById(R.id.badRadioButton);
		
		//默认好评
		goodRadioButton.setChecked(true);
		normalRadioButton.setChecked(false);
		badRadioButton.setChecked(false);
	}
	
	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 关闭对话框
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					// A what value of 1 means msg.obj holds the reply text; any other value is
					// reported as a network problem.
					switch (msg.what) {
					//返回成功
					case 1: {
						// A malformed reply or a missing key throws a JSONException. It is caught
						// below and shows the same network toast.
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						String result = jsonObj.getString("result");
						
						if ("success".equals(result)) {
							String content = jsonObj.getString("content");
							Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
							// Only a success result closes the screen. Any other result shows the
							// server's content and keeps the form open for another try.
							finish();
						} else {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					}
					//返回失败
					default: {
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
					}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without sending anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
