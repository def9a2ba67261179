/*
 * Shows the signed-in user's evaluations as a paged list inside a pull-to-refresh scroll view.
 * onCreate requests the first page through a CommonHandlerThread. The pull listener asks for page
 * 1 again on a pull from the top, or for the next page on a pull from the bottom. Every reply goes
 * to the same handler, which clears the list only when pageNo is 1, adds one inflated row per
 * entry, and steps pageNo back after an empty or failed page. Both the back button and the back
 * key open MainTabActivity on tab 2 and finish this screen.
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

/**
 * 我的评价activity
 */
public class MyEvaluateActivity extends Activity{
	
	private Context mContext;
	private RelativeLayout backLayout; //返回键
	private Handler evaluateItemHandler; //评价条目handler
	private PullToRefreshScrollView pullView1;
	private LinearLayout rootLL;
	/**
	 * pageNo is the page most recently requested. The handler reads it when a reply arrives to
	 * decide whether to clear the list, so the request side and the reply side share it.
	 */
	private int pageNo=1, pageSize=10; //分页
	private LinearLayout.LayoutParams layoutParams; //条目layout
	private LayoutInflater mInflater; //转换器
	/**
	 * Sent as the first request parameter; it stays an empty string when no user is signed in.
	 */
	private String userId=""; //用户id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myevaluate);
		
		mContext = this;
		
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
		
		//加载条目解析器
		mInflater = LayoutInflater.from(this);
		//加载条目layoutParams
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 15;
		//获取用户id
		userId = CurrentUser.getCurrentUser() == null ? "" : CurrentUser.getCurrentUser().getUserKey();
		//初始化pulltorefresh和根节点控件
		pullView1 = (PullToRefreshScrollView) findViewById(R.id.pullView);
		rootLL = 	(LinearLayout) findViewById(R.id.rootLL);
		//加载评价条目handler
		loadEvaluateItemHandler();
		//请求web端获取我的评价列表
		new CommonHandlerThread(evaluateItemHandler, "getUserEvaluatePage", userId,"","",pageNo+"",pageSize+"").start();
		
		pullView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull from the top restarts at page 1; a pull from the bottom requests pageNo
				// plus one, so with pageNo at 2 a bottom pull asks for page 3.
				PullToRefreshBase.Mode currentRefreshMode = pullView1.getCurrentMode();
				if(currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START){
					pageNo = 1;
					new CommonHandlerThread(evaluateItemHandler, "getUserEvaluatePage", userId,"","",pageNo+"",pageSize+"").start();
				}else if(currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END){
					pageNo++;
					// 加载更多即在当前页码加1加一页的数据到数据源中，并更新视图  
					new CommonHandlerThread(evaluateItemHandler, "getUserEvaluatePage", userId,"","",pageNo+"",pageSize+"").start();
				}
			}
		});
		
	}
	
	//加载评价条目handler
	private void loadEvaluateItemHandler(){
		evaluateItemHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Ends the pull indicator on every reply, failures included, so the list can be
				// pulled again.
				if(pullView1.isRefreshing()){
					pullView1.onRefreshComplete();
				}
				try {
					switch (msg.what) {
					// A what of 1 carries the reply JSON text in msg.obj; any other value is
					// handled as a failed call.
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						String resultSign = jsonObj.getString("result");
						if("success".equals(resultSign)){
							JSONArray baseArr = jsonObj.getJSONObject("content").getJSONArray("list");
							// 如果是第一页，则清空数据源 
							if(pageNo == 1){
								rootLL.removeAllViews();
							}
							int len = baseArr.length();
							// If a later page comes back empty, pageNo returns to the last page
							// that had data, for example from 3 to 2, so the next bottom pull asks
							// for 3 again. An empty page 1 just leaves the list cleared.
							if (len == 0 && pageNo > 1) pageNo--;
							for (int i = 0; i < len; i++) {
								JSONObject tmpJson = baseArr.getJSONObject(i);
								rootLL.addView(loadEvaluateItem(tmpJson), layoutParams);
							}
						}else{
							// Every failure path steps pageNo back in the same way, but never
							// below 1, so a failed bottom pull is retried on the next one.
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
	
	//加载评论条目
	private View loadEvaluateItem(JSONObject jsonObj){
		View view = mInflater.inflate(R.layout.evaluate_item, null);
		// A missing field throws JSONException at that field, which stops the filling-in there;
		// the row is still returned with the remaining labels as inflated.
		try {
			TextView evaluateLabel = (TextView) view.findViewById(R.id.evaluateLabel);
			TextView evaluateUser = (TextView) view.findViewById(R.id.evaluateUser);
			TextView evaluateTime = (TextView) view.findViewById(R.id.evaluateTime);
			TextView evaluateResult = (TextView) view.findViewById(R.id.evaluateResult);
			TextView evaluateContent = (TextView) view.findViewById(R.id.evaluateContent);
			evaluateLabel.setText("评价对象：");
			evaluateUser.setText(jsonObj.getString("ToUsername"));
			evaluateTime.setText(jsonObj.getString("CreatedTime"));
			// EvaluateRank "1", "2" and "3" become the good, neutral and bad labels; any other
			// string shows "---".
			String resultE = jsonObj.getString("EvaluateRank");
			if("1".equals(resultE)){
				resultE = "好评";
			}else if("2".equals(resultE)){
				resultE = "中评";
			}else if("3".equals(resultE)){
				resultE = "差评";
			}else{
				resultE = "---";
			}
			evaluateResult.setText(resultE);
			evaluateContent.setText(jsonObj.getString("EvaluateContent"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to tab 2 of MainTabActivity like the back button, then still passes
		// the event to the superclass.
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
