/*
 * Shows the signed-in user's evaluation records as a paged list inside a pull-to-refresh scroll
 * view, with good, medium and bad counts in three header labels. onCreate builds the response
 * handler first and then starts a background request for page 1. Pulling from the top resets to
 * page 1, and pulling from the bottom asks for the next page. The handler parses the JSON reply,
 * updates the counts, clears the list only when pageNo is 1 and appends one inflated row per
 * record, so pageNo is state shared between the refresh listener and the handler.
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

public class EvaluateRecordActivity extends Activity {

	private Handler evaluateItemHandler;
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout.LayoutParams layoutParams;

	private LinearLayout rootLL;
	private PullToRefreshScrollView pullView1;
	private RelativeLayout backLayout;
	// 分页
	private int pageNo = 1;
	/**
	 * Sent as a string with pageNo on every request, so the first load sends "1" and "10"; pageNo
	 * starts at 1 and the handler reads it to choose between replacing and appending rows.
	 */
	private int pageSize = 10;

	/**
	 * Stays empty when no user is signed in; it goes as the second argument of every request.
	 */
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_record);
		mContext = this;

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainTabActivity.class);
				// Tells MainTabActivity which tab to select; this screen always returns to index
				// 2, the same value onKeyDown uses.
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});

		mInflater = LayoutInflater.from(this);
		// One params object is shared by every appended row: full width, its own height and a 15
		// px top margin between rows.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 15;
		userId = CurrentUser.getCurrentUser() == null ? "" : CurrentUser.getCurrentUser().getUserKey();

		pullView1 = (PullToRefreshScrollView) findViewById(R.id.pullView);
		rootLL = (LinearLayout) findViewById(R.id.rootLL);

		TextView evaluateGood = (TextView) findViewById(R.id.evaluateGood);
		TextView evaluateNormal = (TextView) findViewById(R.id.evaluateNormal);
		TextView evaluateBad = (TextView) findViewById(R.id.evaluateBad);
		// Same view as rootLL, handed to the handler as the container for the rows.
		final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootLL);

		// Must run before the thread below is built, because the thread receives the field's
		// current value; starting the request first would pass it null.
		loadEvaluateItemHandler(evaluateGood, evaluateNormal, evaluateBad, rootLayout);
		new CommonHandlerThread(evaluateItemHandler, "getUserEvaluatePage", "", userId, "", pageNo + "", pageSize + "").start();

		pullView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				PullToRefreshBase.Mode currentRefreshMode = pullView1.getCurrentMode();
				// Pull down restarts at page 1, so the handler clears the old rows before adding
				// new ones.
				if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {// 向下
					pageNo = 1;
					new CommonHandlerThread(evaluateItemHandler, "getUserEvaluatePage", "", userId, "", pageNo + "", pageSize + "").start();
				} else if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {// 向上
					// Pull up moves to the next page, and since pageNo is then above 1 the handler
					// appends below the existing rows.
					pageNo = pageNo + 1;
					new CommonHandlerThread(evaluateItemHandler, "getUserEvaluatePage", "", userId, "", pageNo + "", pageSize + "").start();
				}
			}
		});

	}

	// 评论记录
	private void loadEvaluateItemHandler(final TextView goodText, final TextView normalText, final TextView badText, final LinearLayout listLayout) {
		// Runs on the UI thread; the three count labels and the list container are captured so
		// each reply can update them directly.
		evaluateItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ends the refresh animation on every reply, success or failure, so the view
				// accepts the next pull.
				if (pullView1.isRefreshing()) {
					pullView1.onRefreshComplete();
				}
				try {
					JSONArray baseArr = null;
					JSONObject jsonObj = null;
					switch (msg.what) {
					// what 1 carries the reply text in msg.obj; any other value is reported as a
					// network failure.
					case 1:
						jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONObject baseObj = jsonObj.getJSONObject("content");

							JSONObject countJson = baseObj.getJSONObject("counts");
							// For example counts.Good "5" becomes the label "好评(5)"; the three
							// counts come with every page, so they are refreshed on each pull.
							goodText.setText("好评(" + countJson.getString("Good") + ")");
							normalText.setText("中评(" + countJson.getString("Medium") + ")");
							badText.setText("差评(" + countJson.getString("Bad") + ")");

							baseArr = baseObj.getJSONArray("list");
							JSONObject tmpJson = null;
							// Only the first page replaces the rows; later pages are added after
							// them.
							if (pageNo == 1) {
								listLayout.removeAllViews();
							}
							for (int i = 0, len = baseArr.length(); i < len; i++) {
								tmpJson = baseArr.getJSONObject(i);
								listLayout.addView(loadEvaluateItem(tmpJson), layoutParams);
							}
							System.out.println("--basea= " + baseArr.toString());
							// An empty list only adds a "no records" toast; on page 1 the
							// container is left empty.
							if (baseArr.toString().equals("[]")) {
								Toast.makeText(mContext, "没有评论记录", Toast.LENGTH_SHORT).show();
								System.out.println("2014-8-27--》");
							}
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
					// Any parse error, such as a missing key, ends here with the same network
					// message as a failed call, and no rows from this reply are added after the
					// error point.
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}

	// 评论
	private View loadEvaluateItem(JSONObject jsonObj) {
		// Inflated without a parent, so the caller's layoutParams take effect when the row is
		// added.
		View view = mInflater.inflate(R.layout.evaluate_item, null);
		try {
			TextView evaluateUser = (TextView) view.findViewById(R.id.evaluateUser);
			TextView evaluateTime = (TextView) view.findViewById(R.id.evaluateTime);
			TextView evaluateResult = (TextView) view.findViewById(R.id.evaluateResult);
			TextView evaluateContent = (TextView) view.findViewById(R.id.evaluateContent);
			evaluateUser.setText(jsonObj.getString("FromUsername"));
			evaluateTime.setText(jsonObj.getString("CreatedTime"));
			String resultE = jsonObj.getString("EvaluateRank");
			// Rank mapping: "1" good, "2" medium, "3" bad; any other value, including an empty
			// one, shows "---".
			if ("1".equals(resultE)) {
				resultE = "好评";
			} else if ("2".equals(resultE)) {
				resultE = "中评";
			} else if ("3".equals(resultE)) {
				resultE = "差评";
			} else{
				resultE = "---";
			}
			evaluateResult.setText(resultE);
			evaluateContent.setText(jsonObj.getString("EvaluateContent"));
		} catch (JSONException e) {
			// A missing key stops filling at that field, but the row is still returned with the
			// fields set before it.
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reopens tab 2 like the back button, then finishes; the event still goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, MainTabActivity.class);
			intent.putExtra("currentSelectedTab", 2);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
