/*
 * Shows the current user's check records as a paged list with pull-to-refresh. onCreate requests
 * page 1 through a CommonHandlerThread for "guideCheckList", sending userId, pageNo and pageSize
 * as strings. Pulling from the top reloads page 1, and pulling from the bottom asks for the next
 * page. All replies go to myCheckItemHandler, which shares pageNo with the refresh listener: it
 * clears the list on page 1, appends one inflated item per record and lowers pageNo again when a
 * later page fails or comes back empty. The back button and back key both go to MainTabActivity
 * with tab index 2.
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
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase.OnRefreshListener;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的检查记录列表
 * 
 * **/
public class MineCheckRecordActivity extends Activity{

	/** 分页相关，第几页，和每页几条 */
    private int pageNo=1;
    /**
     * Page size of 10, sent as the string "10".
     */
    private int pageSize=10;
    
    
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**检查记录的pullToRefresh**/
	private PullToRefreshScrollView pullView1;
	//Handler
	private Handler myCheckItemHandler;
	
	private RelativeLayout backLayout;
	private LinearLayout rootLL;
	/**
	 * One params object is reused for every item: full width, wrap height and a 15px top margin.
	 */
	private LinearLayout.LayoutParams layoutParams;
	
	private String userId="";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_check_record);
		mContext=this;
		
		backLayout=(RelativeLayout)this.findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back opens MainTabActivity on tab 2 rather than simply returning, then closes
				// this screen.
				Intent intent=new Intent(mContext,MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});	
		
		mInflater = LayoutInflater.from(this);
		layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin=15;
		
		userId=(CurrentUser.getCurrentUser()==null?"":CurrentUser.getCurrentUser().getUserKey());
		pullView1 = (PullToRefreshScrollView) this.findViewById(R.id.pullView);
		rootLL = (LinearLayout) this.findViewById(R.id.rootLL);
		
		// The handler must exist before the first request thread is given its reference.
		loadmyCheckItemHandler();
		new CommonHandlerThread(myCheckItemHandler,"guideCheckList",userId,""+pageNo,""+pageSize).start();//列表数据列表
		
		//列表设置
		pullView1.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull direction picks the action: from the start reloads page 1, from the end
				// asks for the next page.
				PullToRefreshBase.Mode currentRefreshMode=pullView1.getCurrentMode();
				//下拉刷新
				if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_START){
					pageNo=1;
					new CommonHandlerThread(myCheckItemHandler,"guideCheckList",userId,""+pageNo,""+pageSize).start();//列表数据列表
				}
				
				//上拉加载下一页
				else if (currentRefreshMode == PullToRefreshBase.Mode.PULL_FROM_END){
					// pageNo grows before the request and is rolled back if the request fails
					// or returns nothing, so the next pull asks for the same page again.
					pageNo++;
					new CommonHandlerThread(myCheckItemHandler,"guideCheckList",userId,""+pageNo,""+pageSize).start();//列表数据列表
				}
			}
		});
	}
	
	/**
	 * 处理检查记录列表handler
	 * */
	private void loadmyCheckItemHandler(){
		myCheckItemHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The refresh indicator is stopped first so it ends on every outcome, including
				// errors.
				if (pullView1.isRefreshing()) {
					pullView1.onRefreshComplete();
				}
				
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONArray baseArr=jsonObj.getJSONArray("content");
							
							//加载第一页时，清除所有项
							if(pageNo==1){
								rootLL.removeAllViews();
							}

							int len=baseArr.length();
							// For example, on page 3 a bottom pull raises pageNo to 4, and an
							// empty reply brings it back to 3.
							if (len == 0 && pageNo > 1) pageNo--;

							for(int i=0;i<len;i++){
								JSONObject tmpJson=baseArr.getJSONObject(i);
								rootLL.addView(loadDeductScoresItem(tmpJson),layoutParams);
							}							
							
							// An empty array gives this toast on any page, including the first,
							// where it leaves the list empty.
							if(baseArr.toString().equals("[]")){
								Toast.makeText(mContext, "没有最新的检查记录",Toast.LENGTH_SHORT).show();
							}
							
						} else {
							// The pageNo > 1 guard keeps pageNo from dropping below 1 on every
							// failure path.
							if (pageNo > 1) pageNo--;
							Toast.makeText(mContext, jsonObj.getString("content"),Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						if (pageNo > 1) pageNo--;
						Toast.makeText(mContext, "请检查网络连接",Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}

				} catch (Exception e) {
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}

			}
		};
	}
	
	/**
	 * Builds one record row. A missing key skips the remaining setText calls, for example losing
	 * the info line when DeductAddress is absent, but the view is still returned.
	 */
	private View loadDeductScoresItem(JSONObject jsonObj){
		final View view = mInflater.inflate(R.layout.check_record_item, null);
		try {
			TextView deductAddress = (TextView) view.findViewById(R.id.deductAddress);
			TextView deductBaseMsg= (TextView) view.findViewById(R.id.deductBaseMsg);         


			deductAddress.setText(jsonObj.getString("DeductAddress"));
			deductBaseMsg.setText("检查人：  "+jsonObj.getString("ExecutantName")+"  "+jsonObj.getString("DeductTime"));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * The back key repeats the back button's navigation to tab 2 before the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(mContext,MainTabActivity.class);
			intent.putExtra("currentSelectedTab", 2);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
