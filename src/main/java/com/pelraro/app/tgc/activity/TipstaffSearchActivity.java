/*
 * Searches for executants by keyword through the `getTipstaffManages` call, lists the matches, and
 * returns the one the user taps to the calling screen. A tap on the search control or a pull down
 * asks for page 1, and a pull up asks for the next page. Each reply reaches `searchHandler`, which
 * closes the loading dialog, clears the list on page 1, and appends each page as its own rounded
 * `TableLayout` built by `showTable`, `getTable` and `getView`. Tapping a row returns that row's
 * JSON string with result code 2, unless the row is the current user.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.common.LoadWebImage;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase.Mode;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase.OnRefreshListener;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 查询督导员
 * 
 */
public class TipstaffSearchActivity extends Activity {
	// 搜索按钮
	private RelativeLayout searchRl;
	// 返回按钮
	private RelativeLayout backLayout;
	// 搜索关键字
	private EditText searchKey;
	// 父滚动条
	private PullToRefreshScrollView pullView;
	// 上下文
	private Context mContext;
	// 父容器
	private LinearLayout rootLL;
	// 填充值的容器
	private LayoutInflater mInflater;
	// 表格布局参数
	private LinearLayout.LayoutParams layoutParams;
	// 页码数
	private int pageNo = 1;
	// 每页的记录数
	private int pageSize = 10;
	// 搜索关键字
	private String keyWord = "";
	// 等待加载控件
	private Dialog mDialog;
	// 搜索使用的Handler
	private Handler searchHandler;
	// 全局变量
	private MyApplication application;
	/**
	 * Compared with each row's `UserLogoKey` so that users cannot pick themselves.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tipstaff);

		mContext = this;

		// 隐藏键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 查询按钮
		searchRl = (RelativeLayout) findViewById(R.id.searchRl);
		searchKey = (EditText) findViewById(R.id.searchKey);
		// The keyword is read only here, so a pull to refresh or load more reuses the last
		// searched text, not whatever is currently typed.
		searchRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyWord = searchKey.getEditableText().toString();
				pageNo = 1;
				mDialog.show();
				new CommonHandlerThread(searchHandler, "getTipstaffManages",
						keyWord, "" + pageNo, "" + pageSize).start();
			}
		});

		// One dialog is shared by every request path; the handler dismisses it on each reply,
		// whether it succeeded or not.
		mDialog = DialogFactory.createRequestDialog(mContext, "正在加载");

		application = (MyApplication) getApplication();

		// 获得用户信息
		userId = CurrentUser.getCurrentUser() == null ? ""
				: CurrentUser.getCurrentUser().getUserKey();

		mInflater = LayoutInflater.from(this);

		rootLL = (LinearLayout) findViewById(R.id.rootLL);

		// 下拉刷新
		pullView = (PullToRefreshScrollView) findViewById(R.id.pullView);
		pullView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						Mode currentRefreshMode = pullView.getCurrentMode();
						if (currentRefreshMode == Mode.PULL_FROM_START) {
							// 下拉刷新
							pageNo = 1;
							mDialog.show();
							new CommonHandlerThread(searchHandler,
									"getTipstaffManages", keyWord, "" + pageNo,
									"" + pageSize).start();
						} else if (currentRefreshMode == Mode.PULL_FROM_END) {
							// 上拉加载
							++pageNo;
							// As with a new search, the page is raised before the reply; the
							// handler rolls it back on an empty or failed page.
							mDialog.show();
							new CommonHandlerThread(searchHandler,
									"getTipstaffManages", keyWord, "" + pageNo,
									"" + pageSize).start();
						}
					}
				});
		// Assigned at the end of `onCreate`, before any tap or pull can start a thread that needs
		// `searchHandler`.
		loadSearchHandler();
	}

	private void loadSearchHandler() {
		// 接收查询
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 如果处于刷新状态，关闭刷新
				if (pullView.isRefreshing()) {
					pullView.onRefreshComplete();
				}
				// 取消等待加载框
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONArray guidesArr = jsonObj
									.getJSONArray("content");
							// 初始化
							if (pageNo == 1) {
								rootLL.removeAllViews(); // 移除所有子
							}
							// An empty later page undoes the step, so a pull up from page 2 to 3
							// that finds nothing leaves `pageNo` at 2.
							if (guidesArr.length() == 0 && pageNo > 1) pageNo--;
							// 显示布局
							if (guidesArr.length() != 0) {
								showTable(guidesArr);
							}
						} else {
							// Non-success replies show the server's `content` text; page 1 is
							// never lowered below 1.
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
					// A null `obj` or a missing key ends up here and is handled like a network
					// failure.
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}

	// 显示布局
	public void showTable(JSONArray itemArr) {
		// Rebuilds the shared `layoutParams` field on every call; `getTable` reads it, so this
		// must run before the table is built.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;

		rootLL.addView(getTable(itemArr));
	}

	// 获取表控件
	public TableLayout getTable(JSONArray itemArr) {
		// Each call produces one bordered table for one page; its 1 px padding keeps rows inside
		// the frame drawable.
		TableLayout tableLayout = new TableLayout(mContext);

		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
		try {
			final int len = itemArr.length();
			for (int i = 0; i < len; i++) {
				TableRow tableRow = new TableRow(mContext);
				// Passing the index and total lets each row choose its rounded or square
				// background and decide whether to show the divider above it.
				View view = getView(itemArr.getJSONObject(i), i, len);
				tableRow.addView(view);

				tableLayout.addView(tableRow);
			}
			return tableLayout;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tableLayout;
	}

	// 获取布局
	public View getView(final JSONObject msg, int current_Id, int totle_Num) {

		LinearLayout linearLayout = new LinearLayout(mContext);
		// The divider is 1 px tall and as wide as the screen minus 20 dp and 2 px; for example, a
		// 1080 px screen where `dip2px` gives 60 yields 1018 px.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				GestureUtils.getScreenPix(mContext).widthPixels
						- GestureUtils.dip2px(mContext, 20) - 2, 1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(mContext);
		layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams1);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.guides_item, null);

		ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
		TextView itemName = (TextView) view.findViewById(R.id.itemName);
		TextView itemJob = (TextView) view.findViewById(R.id.itemJob);

		try {
			// The photo is loaded at 60 by 80 dp; a missing `PhotoPath` becomes an empty path
			// instead of an exception, through `getParamValueFromJsonObject`.
			new LoadWebImage(itemImage, getParamValueFromJsonObject(msg,
					"PhotoPath"), -1, GestureUtils.dip2px(mContext, 60),
					GestureUtils.dip2px(mContext, 80), getResources())
					.startLoad();
			itemName.setText(msg.getString("UserName"));
			itemJob.setText("执法人员");

			// Tapping the photo opens `ImageActivity` with a one-item list that holds this row's
			// photo path.
			itemImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageActivity.class);
					ArrayList<String> imgsUrl = new ArrayList<String>();
					imgsUrl.add(getParamValueFromJsonObject(msg, "PhotoPath"));
					intent.putStringArrayListExtra("image", imgsUrl);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
				GestureUtils.getScreenPix(mContext).widthPixels
						- GestureUtils.dip2px(mContext, 20) - 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(tempLayoutParams);

		view.setFocusable(true);
		view.setClickable(true);

		// Tapping the row reads `UserLogoKey`; if that key is missing, the user gets a data error
		// message and nothing is returned.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String UserLogoKey = msg.getString("UserLogoKey");
					if (UserLogoKey.equals(userId)) {
						Toast.makeText(mContext, "请选择其他执法人员",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("selectedTeam", msg.toString());
						// The caller receives the whole row as JSON text under `selectedTeam`,
						// with result code 2.
						setResult(2, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 布局
		if (totle_Num == 1) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		} else if (current_Id == 0) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_top);
		} else if (current_Id == totle_Num - 1) {
			view.setBackgroundResource(R.drawable.corners_bottom);
		} else {
			view.setBackgroundResource(R.drawable.corners_middle);
		}

		linearLayout.addView(line);
		linearLayout.addView(view);

		return linearLayout;
	}

	// 获取JsonObject的值
	public String getParamValueFromJsonObject(JSONObject obj, String key) {
		// Returns the empty string when the key is missing, so callers never see the
		// `JSONException`.
		String value = "";
		try {
			value = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
