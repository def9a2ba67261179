/*
 * Shows the current user's deduction records as a scrollable list of cards and loads them page by
 * page from the `getMyDeductPage` call. `onCreate` builds the handler and requests page 1. The
 * pull listener then requests page 1 again on a pull down, or the next page on a pull up. Each
 * reply reaches `mHandler`, which either replaces the list (page 1) or appends to it, building one
 * card per record with `loadItem`. `pageNo` is shared by the listener and the handler, and the
 * handler steps it back whenever a later page fails or comes back empty.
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
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase.Mode;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase.OnRefreshListener;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 督导员记录
 * 
 */
public class TipstaffRecordActivity extends Activity {

	// 上下文参数
	private Context mContext;
	// 父容器
	private PullToRefreshScrollView pullView1;
	// 根容器
	private LinearLayout rootLL;
	// 返回按键
	private RelativeLayout backLayout;
	// 数据显示使用的handler
	private Handler mHandler;
	// 页码数
	private int pageNo = 1;
	// 每页的记录数
	private int pageSize = 10;
	// 用户ID
	private String userId = "";
	// 使用的view
	private LayoutInflater mInflater;
	// 子布局
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * The layout and `userId` must be ready before the first request, because the handler and
	 * `loadItem` read them when the reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipstaff_record);

		mContext = this;

		// 返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		// The on-screen back control goes to `MainTabActivity` with tab index 2 and then closes
		// this screen.
		backLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});

		// 初始化
		mInflater = LayoutInflater.from(this);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This single params object is passed to every `addView` in the handler, so each card gets
		// the same 15 px top margin.
		layoutParams.topMargin = 15;

		// 获得用户信息
		userId = CurrentUser.getCurrentUser() == null ? ""
				: CurrentUser.getCurrentUser().getUserKey();

		pullView1 = (PullToRefreshScrollView) findViewById(R.id.pullView);
		rootLL = (LinearLayout) findViewById(R.id.rootLL);
		// This must run before the next line: the thread is built with `mHandler`, which is still
		// null until `loadmHandler` assigns it.
		loadmHandler();
		// Asks for page 1 for the current user; if no user is logged in, the user id sent is the
		// empty string.
		new CommonHandlerThread(mHandler, "getMyDeductPage", userId, pageNo + "",
				pageSize + "").start();

		// 下拉刷新
		pullView1
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The mode tells a pull down from the top (reload page 1) from a pull up
						// at the bottom (load the next page).
						Mode currentRefreshMode = pullView1.getCurrentMode();
						if (currentRefreshMode == Mode.PULL_FROM_START) {
							// 下拉刷新
							pageNo = 1;
							new CommonHandlerThread(mHandler,
									"getMyDeductPage", userId, pageNo + "",
									pageSize + "").start();
						} else if (currentRefreshMode == Mode.PULL_FROM_END) {
							// 上拉加载
							++pageNo;
							// `pageNo` is raised before the reply arrives; the handler lowers it
							// again if this page turns out empty or fails.
							new CommonHandlerThread(mHandler,
									"getMyDeductPage", userId, pageNo + "",
									pageSize + "").start();
						}
					}
				});
	}

	private void loadmHandler() {
		// The handler is created on the main thread, so `handleMessage` runs there and may change
		// views and `pageNo` without extra locking.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 如果处于刷新状态，关闭刷新
				if (pullView1.isRefreshing()) {
					// Stops the refresh animation whatever the outcome, including the error paths
					// below.
					pullView1.onRefreshComplete();
				}
				try {
					switch (msg.what) {
					// `what` 1 means a reply arrived, with JSON text in `obj`; any other code is
					// treated as a failed call.
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONArray baseArr = jsonObj.getJSONArray("content");
							// 初始化
							if (pageNo == 1) {
								// On page 1 the old cards are cleared first, so a pull down
								// replaces the list instead of duplicating it.
								rootLL.removeAllViews(); // 移除所有子
							}
							int len = baseArr.length();
							// An empty later page rolls the counter back: after a pull up from 2
							// to 3 that returns nothing, `pageNo` goes back to 2, so the next pull
							// up asks for 3 again.
							if (len == 0 && pageNo > 1) pageNo--;
							for (int i = 0; i < len; i++) {
								JSONObject tmpJson = baseArr.getJSONObject(i);
								rootLL.addView(loadItem(tmpJson), layoutParams);
							}
						} else {
							// A non-success reply shows the server's `content` text and undoes the
							// page step, but page 1 stays at 1.
							if (pageNo > 1) pageNo--;
							Toast.makeText(mContext,
									jsonObj.getString("content"),
									Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						if (pageNo > 1) pageNo--;
						Toast.makeText(mContext, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				} catch (Exception e) {
					// This also catches a null `obj` (its `toString` throws) and any missing JSON
					// key, and handles them all like a network failure.
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}

	/**
	 * Builds one card; if any key is missing, the `JSONException` stops filling, and the partly
	 * filled card is still returned and added.
	 */
	private View loadItem(JSONObject jsonObj) {
		View view = mInflater.inflate(R.layout.mine_tipstaff_item, null);
		try {

			// 子控件
			TextView tipstaffUser = (TextView) view
					.findViewById(R.id.tipstaffUser);
			TextView recordStatus = (TextView) view
					.findViewById(R.id.recordStatus);
			TextView guideName = (TextView) view.findViewById(R.id.guideName);
			TextView deductValue = (TextView) view.findViewById(R.id.deductValue);
			TextView deductAddress = (TextView) view
					.findViewById(R.id.deductAddress);
			TextView deductTime = (TextView) view.findViewById(R.id.deductTime);
			TextView deductMsg = (TextView) view.findViewById(R.id.deductMsg);
			TextView deductOpinion = (TextView) view
					.findViewById(R.id.deductOpinion);

			// If the current user is the executant, the card shows the confirming executant, and
			// if the current user is the confirmer, it shows the executant; otherwise the name
			// stays empty.
			String teamUser = "";
			// 获得执法人员信息
			if (userId.equals(jsonObj.getString("ExecutantId"))) {
				// 获得确认执法人员
				teamUser = jsonObj.getString("ConfirmExecutantName");
			} else if (userId.equals(jsonObj.getString("ConfirmExecutantId"))) {
				// 获得执法人员
				teamUser = jsonObj.getString("ExecutantName");
			}
			// 设置记录状态
			String currentDeductState = jsonObj.getString("CurrentState");

			// Maps the state code to a label: "0" unconfirmed, "1" confirmed, "2" rejected; any
			// other value, including an empty one, shows as unknown.
			if ("0".equals(currentDeductState)) {
				currentDeductState = "未确认";
			} else if ("1".equals(currentDeductState)) {
				currentDeductState = "已确认";
			} else if ("2".equals(currentDeductState)) {
				currentDeductState = "不通过";
			} else {
				currentDeductState = "未知";
			}

			// 填充值
			tipstaffUser.setText(teamUser);
			recordStatus.setText(currentDeductState);
			guideName.setText("违规人员：" + jsonObj.getString("UserName"));
			deductValue.setText("扣分分值：" + jsonObj.getString("DeductScores") + "分");
			deductAddress.setText("违规地点：" + jsonObj.getString("DeductAddress"));
			deductTime.setText("违规时间：" + jsonObj.getString("DeductTime"));
			deductMsg.setText("扣分原因：" + jsonObj.getString("DeductDetailMsg"));
			deductOpinion.setText("备注：" + jsonObj.getString("Opinion"));

			// Each listener captures the full text, label prefix included, at the moment it is
			// built, and opens it in `TextActivity` when tapped.
			deductTime
					.setOnClickListener(new MyTextOnClickListener(deductTime
							.getText().toString()));
			deductAddress
					.setOnClickListener(new MyTextOnClickListener(deductAddress
							.getText().toString()));
			deductMsg.setOnClickListener(new MyTextOnClickListener(deductMsg
					.getText().toString()));
			deductOpinion
					.setOnClickListener(new MyTextOnClickListener(deductOpinion
							.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Unlike `backLayout`, the hardware back key just closes this screen without opening
	 * `MainTabActivity`.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 查看详情响应的点击类
	class MyTextOnClickListener implements OnClickListener {

		/**
		 * The text is fixed when the listener is created; later changes to the `TextView` do not
		 * reach it.
		 */
		private String value;

		public MyTextOnClickListener(String value) {
			this.value = value;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, TextActivity.class);
			intent.putExtra("text", value);
			startActivity(intent);
		}
	}
}
