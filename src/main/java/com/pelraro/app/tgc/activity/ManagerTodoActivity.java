package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办事宜
 */
public class ManagerTodoActivity extends Activity {

	private Context mContext;

	private LinearLayout rootLL;

	private RelativeLayout backLayout;

	/**
	 * Number of rows asked for per request, sent as a string with each call.
	 */
	private int pageSize = 10;

	private int pageNo = 1;

	/**
	 * Receives every list reply, so it must exist before any request starts; onCreate builds it
	 * before onResume can run.
	 */
	private Handler todoHandler;

	private String userId;

	private String userRole;

	private PullToRefreshScrollView pullView;// 下拉刷新类

	private LinearLayout.LayoutParams layoutParams;

	private LinearLayout.LayoutParams layoutParams1;

	private Dialog mDialog;

	private LayoutInflater mInflater;
	
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipstaff_todo);
		mContext = this;
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});
		mInflater = LayoutInflater.from(this);
		// Each row gets a 15px top gap.
		layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.topMargin = 15;

		// With no logged-in user the key becomes an empty string instead of null, so the request
		// still gets a string argument.
		userId = CurrentUser.getCurrentUser() == null ? "" : CurrentUser.getCurrentUser().getUserKey();
		// Role value sent with every list request; it is fixed here, not read from the user.
		userRole = "4";
		rootLL = (LinearLayout) findViewById(R.id.rootLL);

		pullView = (PullToRefreshScrollView) findViewById(R.id.pullView);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The mode tells which edge was pulled: the start means refresh and the end means
				// load more. Any other mode sends nothing.
				PullToRefreshBase.Mode currentRefreshMode = pullView.getCurrentMode();
				if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 下拉刷新后重新加载数据
					pageNo = 1;
					CommonHandlerThread todoThread = new CommonHandlerThread(todoHandler, "getUserTodoPage", userId, userRole, userId, "" + pageNo, "" + pageSize);
					todoThread.start();
				}
				else if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {// 往上滑时加载更多数据
					// pageNo is raised before the request; the handler lowers it again when the
					// page fails or comes back empty.
					pageNo += 1;
					CommonHandlerThread todoThread = new CommonHandlerThread(todoHandler, "getUserTodoPage", userId, userRole, userId, "" + pageNo, "" + pageSize);
					todoThread.start();
				}
			}
		});

		loadTodoHandler();
		mDialog = DialogFactory.createRequestDialog(mContext, "正在加载");
		mDialog.setCancelable(false);
	}

	private void loadTodoHandler() {
		// Built on the main thread without a Looper argument, so handleMessage runs there and may
		// change views directly.
		todoHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				// Both loading indicators are stopped first, so every outcome, success or failure,
				// ends the loading state.
				if (pullView.isRefreshing()) {
					pullView.onRefreshComplete();
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					// A what of 1 carries the reply text in obj; any other value is treated as a
					// failed call.
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONArray baseArr = jsonObj.getJSONArray("content");
							// Page 1 replaces the list, and later pages append to it.
							if (pageNo == 1) {
								rootLL.removeAllViews();
							}
							int len = baseArr.length();
							// Example: load-more raised pageNo to 3 and the reply has no items, so
							// pageNo drops back to 2 and the next pull asks for page 3 again.
							if (len == 0 && pageNo > 1) pageNo--;
							for (int i = 0; i < len; i++) {
								JSONObject tmpJson = (JSONObject) baseArr.getJSONObject(i);
								rootLL.addView(loadTodoItem(tmpJson), layoutParams1);
							}
						} else {
							// The greater-than-1 guard, repeated in the other failure branches,
							// keeps pageNo from dropping below 1 when a first-page load fails.
							if (pageNo > 1) pageNo--;
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						if (pageNo > 1) pageNo--;
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				} catch (Exception e) {
					// Catches bad JSON, a missing result or content key, or a null obj, and rolls
					// back the page like the other failures.
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}

	/**
	 * 加载待办事宜列表条目
	 */
	private View loadTodoItem(final JSONObject jsonObj) {
		// The applicant's name and time are shown blank when missing, so the button still works.
		View view = mInflater.inflate(R.layout.tipstaff_todo_item, null);
		try {
			System.out.println(jsonObj.toString());
			TextView teamUser = (TextView) view.findViewById(R.id.teamUser);// 申请人
			TextView operateTime = (TextView) view.findViewById(R.id.operateTime);// 申请时间
			TextView mainContent = (TextView) view.findViewById(R.id.mainContent);// 主要信息
			Button buttonOperate = (Button) view.findViewById(R.id.buttonOperate);// 按钮
			mainContent.setText("个人信息更新");
			teamUser.setText(jsonObj.optString("ApplicantName"));
			operateTime.setText(jsonObj.optString("ApplyTime"));
			buttonOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String applyId = null;
					String applyRole = null;
					String recordId = null;
					// A missing field leaves its variable null, and the next screen opens only
					// when all three are there.
					try {
						applyId = jsonObj.getString("ApplicantId");
						recordId = jsonObj.getString("KeyId");
						applyRole = jsonObj.getString("UserRole");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The next screen gets all three values after they pass through
					// CommonUtil.stringTrim.
					if (CommonUtil.objectIsNotNull(applyId) && CommonUtil.objectIsNotNull(recordId) && CommonUtil.objectIsNotNull(applyRole)) {
						Intent intent = new Intent(mContext,MessagePersonHandleActivity.class);
						intent.putExtra("applyId", CommonUtil.stringTrim(applyId));
						intent.putExtra("recordId", CommonUtil.stringTrim(recordId));
						intent.putExtra("applyRole", CommonUtil.stringTrim(applyRole));
						startActivity(intent);
					}else{
						Toast.makeText(mContext, "获取参数失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The view is returned even if setup throws, so a row is still added, possibly without its
		// button handler.
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the foreground, such as coming back from the handling screen, clears the
		// list and reloads page 1 behind the dialog.
		mDialog.show();
		pageNo = 1;
		rootLL.removeAllViews();
		CommonHandlerThread todoThread = new CommonHandlerThread(todoHandler, "getUserTodoPage", userId, userRole, userId, "" + pageNo, "" + pageSize);
		todoThread.start();
	}

	//监听设备上按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes this screen directly, while the on-screen back layout first
		// opens MainTabActivity on tab 2.
		if(keyCode==KeyEvent.KEYCODE_BACK){
	          finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
