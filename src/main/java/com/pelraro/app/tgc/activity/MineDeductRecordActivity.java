/*
 * Shows the current user's deduction records as a paged list that grows as the user pulls.
 * onCreate requests page 1 through CommonHandlerThread, and each pull requests either the first
 * page or the next one. Every reply goes to the single handler built by
 * loadDeductScoresItemHandler, which turns each record in the reply's content array into a row
 * through loadDeductScoresItem. pageNo is the shared state: the pull listener sets or raises it,
 * and the handler reads it to decide whether to clear the list and lowers it when a page brings
 * nothing.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDeductRecordActivity extends Activity{
	
	//后退按钮
	private RelativeLayout backLayout;
	private Context mContext;
	private LayoutInflater mInflater;		//获取layout
	/**
	 * Built once in onCreate and passed with every row added to rootLL, so all rows share full
	 * width, wrapped height and a 15 px top margin.
	 */
	private LinearLayout.LayoutParams layoutParams;
	
	private PullToRefreshScrollView pullView1;
	private LinearLayout rootLL;	//展示扣分记录的根layout
	private Handler deductScoresItemHandler;
	
	/**
	 * Page being requested or last shown, starting at 1; page 1 means the handler replaces the
	 * list rather than appending to it.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Stays empty when no user is signed in, and is then sent as is in every request.
	 */
	private String userId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_deduct_record);
		mContext = this;
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns to the main tab screen with tab index 2 selected and closes this one,
				// the same as the back key handling in onKeyDown.
				Intent intent = new Intent(mContext, MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});
		mInflater = LayoutInflater.from(this);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin =15;

		// Read once here; every later request reuses this key, so a change of user while this
		// screen is open is not picked up.
		userId = CurrentUser.getCurrentUser() == null ? "" : CurrentUser.getCurrentUser().getUserKey();
		
		pullView1 = (PullToRefreshScrollView)findViewById(R.id.pullView);
		rootLL = (LinearLayout)findViewById(R.id.rootLL);
		// The handler must exist before the first thread is built, since the thread is given it to
		// deliver the reply.
		loadDeductScoresItemHandler();
		CommonHandlerThread thread = new CommonHandlerThread(deductScoresItemHandler, "getUserDeductsPage", userId, "" + pageNo, "" + pageSize);
		thread.start();
		//分页显示
		pullView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {	
				// Only the two pull directions send a request; any other mode does nothing.
				PullToRefreshBase.Mode currentRefreshMode = pullView1.getCurrentMode();
				if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Resetting to 1 makes the handler clear rootLL before adding rows, so a pull
					// from the top replaces the list.
					pageNo = 1;
					CommonHandlerThread thread = new CommonHandlerThread(deductScoresItemHandler, "getUserDeductsPage", userId, "" + pageNo, "" + pageSize);
					thread.start();
				} else if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					// pageNo is raised before the reply arrives and lowered again when the
					// request fails or returns an empty page, so a further pull asks for the
					// same page.
					pageNo++;
					CommonHandlerThread thread = new CommonHandlerThread(deductScoresItemHandler, "getUserDeductsPage", userId, "" + pageNo, "" + pageSize);
					thread.start();
				}
			}
		});
	}

	// 扣分记录请求回调
	private void loadDeductScoresItemHandler() {
		// Created on the UI thread with no Looper argument, so handleMessage runs on the main
		// thread and can touch views and pageNo alongside the pull listener.
		deductScoresItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Stops the pull spinner first so it ends whichever branch follows, including
				// errors.
				if(pullView1.isRefreshing()) {
					pullView1.onRefreshComplete();
				}
				try {
					switch (msg.what) {
					case 1: // success
						// what == 1 carries the reply body as text; it must be a JSON object with
						// result and content fields, otherwise the catch below runs.
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if("success".equals(jsonObj.getString("result"))){
							JSONArray baseArr = jsonObj.getJSONArray("content");
							System.out.println("=" + baseArr + "=");
							// Example: a pull from the top sets pageNo to 1, so the old rows are
							// removed; pages 2 and later are appended below the existing rows.
							if (pageNo == 1) {
								rootLL.removeAllViews();
							}
							int len = baseArr.length();
							// Example: pulling up to page 3 when the server has only 2 pages
							// returns [], so pageNo goes back to 2 and the next pull asks for page
							// 3 again.
							if (len == 0 && pageNo > 1) pageNo--;
							for (int i = 0; i < len; i++) {
								JSONObject tmpJson = baseArr.getJSONObject(i);
								rootLL.addView(loadDeductScoresItem(tmpJson),layoutParams);
							}
							
							// An empty content array also covers page 1, where the list has just
							// been cleared and this notice is the only feedback.
							if(baseArr.toString().equals("[]")){
								Toast.makeText(mContext, "没有最新的扣分记录", Toast.LENGTH_SHORT).show();
								System.out.println("---进来了！~0804");
							}						
						}else{
							if (pageNo > 1) pageNo--;
							// On a non-success result, content is read as a message string and
							// shown to the user.
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default: // failure
						if (pageNo > 1) pageNo--;
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
					}
				} catch (Exception e) {
					// Parse failures land here too; rows added before the failure stay in the list
					// while pageNo is rolled back.
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}
	
	private View loadDeductScoresItem(JSONObject jsonObj) {
		// Inflated without a parent, so the row's sizing comes from the layoutParams passed to
		// addView.
		View view = mInflater.inflate(R.layout.deduct_record_item, null);
		try {
			TextView deductAddress = (TextView)view.findViewById(R.id.deductAddress);
			TextView deductBaseMsg = (TextView)view.findViewById(R.id.deductBaseMsg);
			TextView deductResult = (TextView)view.findViewById(R.id.deductResult);
			TextView deductContent = (TextView)view.findViewById(R.id.deductContent);
			
			// Each record needs DeductAddress, ExecutantName, DeductTime, DeductScores,
			// DeductDetailMsg and KeyId. A missing key jumps to the catch and leaves the remaining
			// fields blank; if that happens before KeyId is read, the row also gets no click
			// handler.
			deductAddress.setText(jsonObj.getString("DeductAddress"));
			deductBaseMsg.setText("执法人：  " + jsonObj.getString("ExecutantName") + "  " + jsonObj.getString("DeductTime"));
			deductResult.setText(jsonObj.getString("DeductScores"));
			deductContent.setText("扣分原因：  " + jsonObj.getString("DeductDetailMsg"));
			
			// Final so the click listener can capture it.
			final String keyId = jsonObj.getString("KeyId");
			
			System.out.println("keyId="+keyId);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the record's notice page in WebActivity, passing the key and a page
					// address built from it; the current time is appended as a parameter so each
					// open uses a distinct address.
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("nameStr", "导游人员违规通知单");
					intent.putExtra("keyId", keyId);
					intent.putExtra("linkStr", "http://records.example/DYZX/app/kftzd.html?keyId="+keyId+"&device=1&random=" + System.currentTimeMillis());
					System.out.println("-->http://records.example/DYZX/app/kftzd.html?keyId="+keyId+"&device=1&random=" + System.currentTimeMillis());
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, MainTabActivity.class);
			intent.putExtra("currentSelectedTab", 2);
			startActivity(intent);
			finish();
		}
		// For the back key this runs after finish(), so the default handling still follows; other
		// keys reach it unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
