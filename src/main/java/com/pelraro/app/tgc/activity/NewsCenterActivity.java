/*
 * Lists messages for the signed-in user, requested a page at a time with the user key,
 * organization id and role. onCreate and the pull listener start CommonHandlerThread requests that
 * reply to mHandler. The handler resets the list on page 1 and passes each non-empty page to
 * showTable. showTable builds one rounded TableLayout per page through getTable, and getView turns
 * each message into a row with a divider, a title, a date and a click that opens WebActivity for
 * that message. The back button and the back key both return to tab 2 of MainTabActivity.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCenterActivity extends Activity {
	private Context mContext;
	private MyApplication application = null;
	private Handler mHandler;
	private RelativeLayout backLayout;
	private PullToRefreshScrollView pullView;
	private LinearLayout rootLL;
	private CurrentUser user;
	private LayoutInflater mInflater;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * pageNo is the last page requested. The handler reads it when a reply arrives, either to
	 * clear the list on page 1 or to step back after an empty or failed page.
	 */
	private int pageNo = 1, pageSize = 10; //分页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("---><"+CurrentUser.getCurrentUser().getUserOrgId()+CurrentUser.getCurrentUser().getUserRole());
		setContentView(R.layout.news_center);
		mContext = this;
		application=(MyApplication)getApplication();
		user = CurrentUser.getCurrentUser(); //获取登录用户信息
		backLayout = (RelativeLayout) findViewById( R.id.backLayout );
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent(mContext, MainTabActivity.class);
				intent.putExtra("currentSelectedTab",2);
				startActivity(intent);
				finish();
			}

		});
		mInflater = LayoutInflater.from(this);
		rootLL = (LinearLayout) findViewById(R.id.rootLL);
		

		pullView = (PullToRefreshScrollView) findViewById(R.id.pullView);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull from the top reloads page 1; a pull from the bottom asks for pageNo plus
				// one. mHandler is read at pull time, so registering this listener before
				// loadHandler runs is fine.
				PullToRefreshBase.Mode currentRefreshMode = pullView.getCurrentMode();
				if(currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START){
					pageNo = 1;
					new CommonHandlerThread(mHandler, "getUserMessagesPage", user.getUserKey(),(user.getUserOrgId())+"",user.getRealUserRole()+"",pageNo+"",pageSize+"").start();
				}else if(currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END){
					pageNo++;
					// 加载更多即在当前页码加1加一页的数据到数据源中，并更新视图   
					new CommonHandlerThread(mHandler, "getUserMessagesPage", user.getUserKey(),user.getUserOrgId(),user.getRealUserRole()+"",pageNo+"",pageSize+"").start();
				}
			}
		});
		// Must run before the first request below, which captures mHandler's current value.
		loadHandler();
		new CommonHandlerThread(mHandler, "getUserMessagesPage", user.getUserKey(),user.getUserOrgId(),user.getRealUserRole()+"",pageNo+"",pageSize+"").start();
	}
	
	private void loadHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Ends the pull animation for every reply, including failures.
				if(pullView.isRefreshing()){
					pullView.onRefreshComplete();
				}
				try {
					switch (msg.what) {
					// A what of 1 carries the reply JSON in msg.obj. Here "content" is the message
					// array itself, not a wrapper object holding a list.
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						String resultSign = jsonObj.getString("result");
						if("success".equals(resultSign)){
							JSONArray baseArr = jsonObj.getJSONArray("content");
							// 如果是第一页，则清空数据源 
							if(pageNo == 1){
								rootLL.removeAllViews();
							}
							if (baseArr.length() == 0 && pageNo > 1) pageNo--;
							// An empty page adds nothing, so pulling past the last page leaves the
							// list unchanged and pageNo where it was.
							if(baseArr.length() != 0){
								showTable(baseArr);
							}
						}else{
							// Failures step pageNo back but never below 1. For example, a failed
							// pull from 3 returns pageNo to 2, so the next bottom pull asks for 3
							// again.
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
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
			
		};
	}	

	public void showTable(JSONArray itemArr){
		// getTable reads this field, so showTable has to set it first. Each page becomes its own
		// table, so three loaded pages show as three stacked tables with 10-pixel margins above
		// and below.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin=10;
		
		rootLL.addView(getTable(itemArr));
	}

	/** 根据传入的JSONArray动态创建表格布局 */
	public TableLayout getTable(JSONArray itemArr) {
		TableLayout tableLayout = new TableLayout(mContext);
		tableLayout.setLayoutParams(layoutParams);
		// Stretching all columns lets each single-cell row fill the table width; the 1-pixel
		// padding keeps the rows inside the frame background.
		tableLayout.setStretchAllColumns(true);
		 tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		 tableLayout.setPadding(1, 1, 1, 1);
		
		try {
			int len = itemArr.length();
			// On a JSONException the loop stops and the table keeps the rows already added.
			for (int i = 0; i < len; i++) {
				TableRow tableRow = new TableRow(mContext);  
				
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

	/**
	 * 返回列表中的某一项View,view配适后,放入表格
	 * 
	 * @param msg
	 * @param current_Id
	 * @param totle_Num
	 * @return
	 */
	public View getView( final JSONObject msg,int current_Id, int totle_Num) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		// The row and its divider are the screen width minus 20dp and 2 more pixels. On a
		// 1080-pixel screen where 20dp comes to 60 pixels, that is 1018. The divider is 1 pixel
		// tall.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20)- 2,
				1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		//设置间距线
		View line = new View(mContext);
		layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams1);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));

		// 下一条栏目
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.news_center_item, null);
		/** 消息标题 */
		TextView itemName = (TextView) view.findViewById(R.id.itemName);
		/** 消息日期 */
		TextView itemTime = (TextView) view.findViewById(R.id.itemTime);
		try {
			itemName.setText(msg.getString("NewsTitle"));
			// Only the part of NewsTime before the first space is shown, so a date followed by a
			// time shows just the date.
			itemTime.setText("发布时间  "+msg.getString("NewsTime").split(" ")[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//设置栏目全屏
		LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20)- 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(tempLayoutParams);
		view.setFocusable(true);
		view.setClickable(true);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, WebActivity.class);
				intent.putExtra("nameStr", "消息详情");
				try {
					// The link is built from the message's KeyId. If that key is missing, the
					// activity still starts but without the link extra.
					intent.putExtra("linkStr", "http://portal.example/app/" + msg.getString("KeyId") + ".html");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});

		// Rounded corners depend on position. A single row gets all corners. In a page of 3, row 0
		// gets top corners and no divider, row 1 gets middle and row 2 gets bottom, and each of
		// the last two has a divider above it.
		if (totle_Num == 1) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		} else if (current_Id == 0) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_top);
		} else if (current_Id == (totle_Num - 1)) {
			view.setBackgroundResource(R.drawable.corners_bottom);
		} else {
			view.setBackgroundResource(R.drawable.corners_middle);
		}
		// 将栏目添加到线性布局
		linearLayout.addView(line);
		linearLayout.addView(view);

		return linearLayout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the back button, then still forwards the event to the superclass.
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				Intent intent= new Intent(mContext, MainTabActivity.class);
				intent.putExtra("currentSelectedTab",2);
				startActivity(intent);
				this.finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
