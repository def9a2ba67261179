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

public class TipstaffTodoActivity extends Activity {

	private LayoutInflater mInflater;
	private Handler todoHandler;
	private Dialog mDialog;
	private Context mContext;
	private int pageSize = 10;
	private int pageNo = 1;

	private String userId;
	private String userRole;

	private LinearLayout rootLL;
	private LinearLayout.LayoutParams layoutParams1;

	private PullToRefreshScrollView pullView;

	private MyApplication application;

	// 返回按钮
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipstaff_todo);
		mContext = this;

		// 返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button reopens MainTabActivity with a tab index extra, while the back key
				// only finishes.
				Intent intent = new Intent(mContext, MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});

		mInflater = LayoutInflater.from(this);

		// Every row gets full width, wrapped height and a 15-pixel top gap. Rows are inflated
		// without a parent, so these params, passed to addView, decide their layout.
		layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.topMargin = 15;

		// With no logged-in user, requests go out with an empty user key instead of failing here.
		userId = CurrentUser.getCurrentUser() == null ? ""
				: CurrentUser.getCurrentUser().getUserKey();
		userRole = "3";

		rootLL = (LinearLayout) findViewById(R.id.rootLL);

		pullView = (PullToRefreshScrollView) findViewById(R.id.pullView);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				PullToRefreshBase.Mode currentRefreshMode = pullView.getCurrentMode();
				if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
					pageNo = 1;
					new CommonHandlerThread(todoHandler, "getUserTodoPage",
							userId, userRole, userId, "" + pageNo,
							"" + pageSize).start();
				} else if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					pageNo++;
					new CommonHandlerThread(todoHandler, "getUserTodoPage",
							userId, userRole, userId, "" + pageNo,
							"" + pageSize).start();
				}

			}

		});

		loadTodoHandler();
		mDialog = DialogFactory.createRequestDialog(mContext, "正在加载");
		mDialog.setCancelable(false);

	}

	private void loadTodoHandler() {
		todoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject jsonObj;

				// Whatever the outcome, the pull animation and the blocking dialog end first, so a
				// failed call does not leave the screen stuck.
				if (pullView.isRefreshing()) {
					pullView.onRefreshComplete();
				}

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				try {
					switch (msg.what) {
					// Only what 1 carries a JSON reply in obj; any other value falls to the
					// default branch as a network failure.
					case 1:
						jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONArray baseArr = jsonObj
									.getJSONArray("content");
							if (pageNo == 1) {
								rootLL.removeAllViews();
							}
							int len = baseArr.length();
							// An empty later page means the end was reached, so pageNo steps back
							// to the last page that had rows. An empty page 1 just leaves the list
							// cleared.
							if (len == 0 && pageNo > 1) pageNo--;
							for (int i = 0; i < len; i++) {
								JSONObject tmpJson = baseArr.getJSONObject(i);

								rootLL.addView(loadTodoItem(tmpJson),
										layoutParams1);
							}

						} else {
							// A non-success result shows the server's content text, and the pageNo
							// > 1 guard keeps the page from dropping below 1.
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
					// Parse errors, a missing key or a null obj land here and are treated like a
					// network failure, with the same page rollback.
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}

			}

		};

	}

	private View loadTodoItem(final JSONObject jsonObj) {

		// The row is inflated with a null parent, so the caller supplies the layout params when
		// adding it.
		View view = mInflater.inflate(R.layout.tipstaff_todo_item, null);

		try {
			System.out.println(jsonObj.toString());

			TextView teamUser = (TextView) view.findViewById(R.id.teamUser);
			TextView operateTime = (TextView) view
					.findViewById(R.id.operateTime);
			TextView mainContent = (TextView) view
					.findViewById(R.id.mainContent);
			Button buttonOperate = (Button) view
					.findViewById(R.id.buttonOperate);

			// ------------------加载视图内容begin--------------------------
			mainContent.setText("扣分通知");
			teamUser.setText(jsonObj.optString("UserName"));
			operateTime.setText(jsonObj.optString("DeductTime"));

			// The listener captures jsObj, so KeyId is read only when the button is tapped.
			buttonOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String applyId = null;

					try {
						// getString throws if KeyId is absent, leaving applyId null, so the else
						// branch shows a toast instead of opening the handler screen.
						applyId = jsonObj.getString("KeyId");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (CommonUtil.objectIsNotNull(applyId)) {
						Intent intent = new Intent(mContext,
								TipstaffHandleActivity.class);
						intent.putExtra("applyId",
								CommonUtil.stringTrim(applyId));
						startActivity(intent);

					} else {
						Toast.makeText(mContext, "获取参数失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// ----------------------加载视图内容end----------------------------
		} catch (Exception e) {
			// Any failure while filling the row is only printed; the view is still returned,
			// possibly with empty fields.
			e.printStackTrace();
		}

		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back into view, including after TipstaffHandleActivity, the
		// list is rebuilt from page 1 with the dialog shown. Pages loaded earlier by pulling are
		// dropped.
		mDialog.show();
		pageNo = 1;
		rootLL.removeAllViews();
		new CommonHandlerThread(todoHandler, "getUserTodoPage", userId,
				userRole, userId, "" + pageNo, "" + pageSize).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes this activity directly, and the event still goes on to the default
			// handling.
			finish();
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

}
