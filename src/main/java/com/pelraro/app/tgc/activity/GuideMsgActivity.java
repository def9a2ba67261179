/*
 * Shows one guide's profile in three switchable panels: basic information, deduction records and
 * evaluations. The guide id and role arrive as intent extras; onCreate wires the tabs, shows panel
 * 0 and starts two CommonHandlerThread requests. onResume fetches evaluations each time the screen
 * is shown, so coming back from SubmitEvaluateActivity refreshes them. Every reply goes through a
 * ReplyHandler subclass, which checks the transport result and the "result" field before passing
 * the parsed object to onContent on the main thread. Rows are inflated per record and appended
 * through addRow, and users with role 20 also get a button to submit an evaluation.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.LoadWebImage;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.GestureUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导游详情：基本信息、扣分记录、评价记录；旅行社人员可评价该导游
 */
@SuppressLint("HandlerLeak")
public class GuideMsgActivity extends Activity {
	private Context mContext;
	private LayoutInflater mInflater;
	private String guideId;
	private String guideRole;
	/**
	 * tabIds and panelIds are parallel: tab i shows panel i, so both must keep the same length and
	 * order.
	 */
	private int[] tabIds = { R.id.guideMsgRL, R.id.deductRL, R.id.evaluationRL };
	private int[] panelIds = { R.id.baseLinear, R.id.linearLayoutDeduct, R.id.topContent };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_msg);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		guideId = CommonUtil.objectToString(getIntent().getStringExtra("guideId"));
		guideRole = CommonUtil.objectToString(getIntent().getStringExtra("guideRole"));
		if (CommonUtil.objectIsNotNull(getIntent().getStringExtra("UserName"))) {
			((TextView) findViewById(R.id.guideName)).setText(getIntent().getStringExtra("UserName"));
		}
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < tabIds.length; i++) {
			// Copied into a final local so each listener keeps its own index rather than reading
			// the loop variable.
			final int tab = i;
			findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPanel(tab);
				}
			});
		}
		showPanel(0);
		CurrentUser user = CurrentUser.getCurrentUser();
		// 旅行社人员可评价导游
		if (user != null && user.getUserRole() == 20) {
			findViewById(R.id.guideOperateRL).setVisibility(View.VISIBLE);
			findViewById(R.id.evaluateRecord).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SubmitEvaluateActivity.class);
					intent.putExtra("guideId", guideId);
					startActivity(intent);
				}
			});
		}
		// Without a logged-in user an empty string is sent as the requester key instead of failing
		// on null.
		String currentUserId = user == null ? "" : user.getUserKey();
		// The reply content is an object with a "head" array and a "detailInfo" array of arrays,
		// both read by showBase.
		new CommonHandlerThread(new ReplyHandler() {
			void onContent(JSONObject reply) throws Exception {
				showBase(reply.getJSONObject("content"));
			}
		}, "getUserMsg", guideId, guideRole, currentUserId).start();
		// Asks only for page 1 with page size 10; nothing here loads further pages.
		new CommonHandlerThread(new ReplyHandler() {
			void onContent(JSONObject reply) throws Exception {
				// Each element is one deduction read with getString, so a missing key stops the
				// loop, keeps the rows already added and shows the network-error toast.
				JSONArray arr = reply.getJSONArray("content");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					View view = mInflater.inflate(R.layout.deduct_record_item, null);
					((TextView) view.findViewById(R.id.deductAddress)).setText(item.getString("DeductAddress"));
					((TextView) view.findViewById(R.id.deductBaseMsg)).setText("执法人：  " + item.getString("ExecutantName") + "  " + item.getString("DeductTime"));
					((TextView) view.findViewById(R.id.deductResult)).setText(item.getString("DeductScores"));
					((TextView) view.findViewById(R.id.deductContent)).setText("扣分原因：  " + item.getString("DeductDetailMsg"));
					addRow(R.id.linearLayoutDeduct, view);
				}
			}
		}, "getUserDeductsPage", guideId, "1", "10").start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 评价后返回时刷新评价记录
		new CommonHandlerThread(new ReplyHandler() {
			// Clearing the panel first makes each resume replace the evaluations instead of
			// appending the same ones again.
			void onContent(JSONObject reply) throws Exception {
				((LinearLayout) findViewById(R.id.topContent)).removeAllViews();
				// Here content is an object whose "list" holds the records, unlike the plain array
				// in the deduction reply.
				JSONArray arr = reply.getJSONObject("content").getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					View view = mInflater.inflate(R.layout.evaluate_item, null);
					((TextView) view.findViewById(R.id.evaluateUser)).setText(item.getString("FromUsername"));
					((TextView) view.findViewById(R.id.evaluateTime)).setText(item.getString("CreatedTime"));
					// Rank codes map 1 to good, 2 to neutral and 3 to poor; any other value shows
					// "---".
					String rank = item.getString("EvaluateRank");
					((TextView) view.findViewById(R.id.evaluateResult)).setText("1".equals(rank) ? "好评" : "2".equals(rank) ? "中评" : "3".equals(rank) ? "差评" : "---");
					((TextView) view.findViewById(R.id.evaluateContent)).setText(item.getString("EvaluateContent"));
					addRow(R.id.topContent, view);
				}
			}
		}, "getUserEvaluatePage", "", guideId, "", "1", "10").start();
	}

	/**
	 * Only the chosen panel is visible and only its tab is white; every other panel is hidden and
	 * its tab gets the tab colour.
	 */
	private void showPanel(int tab) {
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(panelIds[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
			findViewById(tabIds[i]).setBackgroundResource(i == tab ? R.color.color_white : R.color.color_person_tab);
		}
	}

	//头部：0照片 1姓名 2荣誉 3导游证号 4刷卡到期日；其余为基本信息
	private void showBase(JSONObject content) throws Exception {
		// Each length check lets a shorter head fill what it can; for example, three entries set
		// the photo and name but not the card number or expiry. Index 2 is never read.
		final JSONArray head = content.getJSONArray("head");
		if (head.length() >= 1) {
			final ImageView guideImage = (ImageView) findViewById(R.id.guideImage);
			// Scales the photo to 60 by 80 dp converted to pixels; this seven-argument constructor
			// starts the download at once.
			new LoadWebImage(guideImage, head.getJSONObject(0).getString("FieldValue1"), -1,
					GestureUtils.dip2px(mContext, 60), GestureUtils.dip2px(mContext, 80), mContext, getResources());
			guideImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// LoadWebImage sets text direction 1 only after the bitmap is in place, so a
					// tap before the photo arrives does nothing.
					if (guideImage.getTextDirection() == 1) {
						ArrayList<String> imgsUrl = new ArrayList<String>();
						imgsUrl.add(head.optJSONObject(0).optString("FieldValue1"));
						startActivity(new Intent(mContext, ImageActivity.class).putStringArrayListExtra("image", imgsUrl));
					}
				}
			});
		}
		if (head.length() >= 2) ((TextView) findViewById(R.id.guideName)).setText(head.getJSONObject(1).getString("FieldValue1"));
		if (head.length() >= 4) ((TextView) findViewById(R.id.guideNo)).setText("导游证号：" + head.getJSONObject(3).getString("FieldValue1"));
		if (head.length() >= 5) ((TextView) findViewById(R.id.guideCardEnd)).setText("刷卡到期日：" + head.getJSONObject(4).getString("FieldValue1"));
		JSONArray detail = content.getJSONArray("detailInfo");
		// detailInfo is an array of groups, each an array of fields; every field becomes its own
		// row reading "label: value".
		for (int i = 0; i < detail.length(); i++) {
			JSONArray fields = detail.getJSONArray(i);
			for (int j = 0; j < fields.length(); j++) {
				View view = mInflater.inflate(R.layout.person_base_item, null);
				((TextView) view.findViewById(R.id.itemText)).setText(fields.getJSONObject(j).getString("FieldLable") + ": "
						+ fields.getJSONObject(j).getString("FieldValue1"));
				addRow(R.id.baseLinear, view);
			}
		}
	}

	private void addRow(int panelId, View view) {
		view.setBackgroundResource(R.drawable.corners_all);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10 here is raw pixels, not dp, so the gap looks smaller on denser screens.
		params.topMargin = 10;
		((LinearLayout) findViewById(panelId)).addView(view, params);
	}

	//接口返回：成功交给onContent，失败提示
	private abstract class ReplyHandler extends Handler {
		/**
		 * Called on the main thread, so implementations may touch views; any exception they throw
		 * ends in the network-error toast.
		 */
		abstract void onContent(JSONObject reply) throws Exception;

		@Override
		public void handleMessage(Message msg) {
			try {
				// A transport failure is thrown so it shares the catch path with JSON errors.
				if (msg.what != 1) throw new Exception("调用app接口失败");
				JSONObject reply = new JSONObject(msg.obj.toString());
				if ("success".equals(reply.getString("result"))) {
					onContent(reply);
				} else {
					// On a non-success result the content field is taken as the message to show.
					Toast.makeText(mContext, reply.getString("content"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
