/*
 * Lets the signed-in user send a text feedback. The submit button refuses empty input; otherwise
 * it shows a request dialog and starts a background "submitTip" call with the user's key and the
 * text. The handler, built at the end of onCreate, closes the dialog, shows the server's content
 * message and finishes the activity only on success. The back button and back key both reopen the
 * main tab screen on index 3.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;

import org.json.JSONObject;

/**
 * 消息反馈
 * 
 */
public class FeedbackActivity extends Activity {
	private Handler mHandler;
	private Context mContext;
	private Dialog mDialog;
	private RelativeLayout backLayout;

	private EditText feedText;
	private Button buttonOk;//提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainTabActivity.class);
				// Index 3 here, the same value onKeyDown uses.
				intent.putExtra("currentSelectedTab", 3);
				startActivity(intent);
				finish();
			}
		});

		feedText = (EditText) findViewById(R.id.feedText);
		buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String feedTextStr = feedText.getEditableText().toString();
				// Empty input stops here with a prompt and no request is sent.
				if (CommonUtil.objectIsNull(feedTextStr)) {
					Toast.makeText(mContext, "请输入反馈意见", Toast.LENGTH_LONG).show();
				} else {
					// 提交反馈
					mDialog = DialogFactory.createRequestDialog(mContext, null);
					// The dialog stays up until the handler dismisses it on the reply.
					mDialog.show();

					// mHandler is read at click time; loadHandler has run by the end of onCreate,
					// so it is set by then.
					new CommonHandlerThread(mHandler, "submitTip", CurrentUser.getCurrentUser().getUserKey(), feedTextStr).start();
				}
			}
		});

		loadHandler();
	}

	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before parsing, so the dialog closes on every outcome, including an
				// exception below.
				if (mDialog != null && mDialog.isShowing()) {
					// 关闭请求对话框
					mDialog.dismiss();
				}
				try {
					JSONObject jsonObj = null;
					switch (msg.what) {
					case 1:
						jsonObj = new JSONObject(msg.obj.toString());
						// Success finishes the screen; on failure it stays open with the text kept
						// so the user can resend.
						if ("success".equals(jsonObj.getString("result"))) {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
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
					System.out.println("调用app接口失败");
				}

			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back to tab 3 rather than to the previous screen, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(mContext, MainTabActivity.class);
			intent.putExtra("currentSelectedTab", 3);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
