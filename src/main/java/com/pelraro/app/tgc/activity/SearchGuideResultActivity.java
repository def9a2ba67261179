/*
 * Shows guide search results for the keyword passed in the launching intent, fetched page by page
 * by a background CommonHandlerThread that calls "getGuidesPage" with the user key, keyword, page
 * number and page size. Replies reach searchHandler on the main thread. It ends any pull refresh
 * and hides the loading dialog. It then either clears rootLL or adds below what is already there.
 * Pulling from the top resets to page 1, and pulling from the bottom asks for the next page;
 * pageNo is stepped back when that page is empty or the call fails. Each page becomes one rounded
 * TableLayout whose rows come from getView, and tapping a row or its photo opens guide details or
 * the image.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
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
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchGuideResultActivity extends Activity {
	private RelativeLayout backLayout;
	private LinearLayout rootLL;
	private Context mContext;
	private Handler searchHandler;
	private  String userId;
	private  LayoutInflater mInflater;
	private Dialog mDialog;
	private  MyApplication application; 
	private LinearLayout.LayoutParams layoutParams;
	private PullToRefreshScrollView pullView;
	private  String keyWord;//查询关键字
	/**
	 * Raised before a request is sent and lowered again by searchHandler on an empty or failed
	 * later page, so it keeps naming the last page that loaded.
	 */
	private int pageNo = 1;//当前页
	private int pageSize = 10;//每一页的数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_result);
		keyWord = CommonUtil.objectToString(getIntent().getStringExtra("keyWord"));
		mContext = this;
		application = (MyApplication) getApplication();
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDialog = DialogFactory.createRequestDialog(mContext, "正在加载");
		// With no logged-in user an empty string is sent as the user key.
		userId = CurrentUser.getCurrentUser() == null?"":CurrentUser.getCurrentUser().getUserKey();
		mInflater = LayoutInflater.from(this); 
		rootLL = (LinearLayout) findViewById(R.id.rootLL);
		pullView = (PullToRefreshScrollView)findViewById(R.id.pullView); 
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) 
			{
				PullToRefreshBase.Mode currentRefreshMode=pullView.getCurrentMode();
				if(currentRefreshMode==PullToRefreshBase.Mode.PULL_FROM_START){
					pageNo = 1;
					mDialog.show();
					new CommonHandlerThread(searchHandler, "getGuidesPage",userId,keyWord,""+pageNo,""+pageSize).start();
				}else if(currentRefreshMode==PullToRefreshBase.Mode.PULL_FROM_END){
					// Example: with page 2 shown, pulling up asks for page 3; if page 3 comes back
					// empty, the handler moves pageNo back to 2 so the next pull asks for 3 again.
					pageNo = pageNo+1;
					mDialog.show();
					new CommonHandlerThread(searchHandler, "getGuidesPage",userId,keyWord,""+pageNo,""+pageSize).start();
				}
				
			}
		});


	
		// The handler must exist before the first thread starts, because the thread is given the
		// searchHandler reference when it is built.
		loadSearchHandler();
		mDialog.show();
		new CommonHandlerThread(searchHandler, "getGuidesPage",userId,keyWord,""+pageNo,""+pageSize).start();
	}
	private void loadSearchHandler() {
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) 
			{	
				// Runs for every reply, success or failure, so the pull indicator and the dialog
				// never stay up.
				if(pullView.isRefreshing()){
					pullView.onRefreshComplete();
				}
				if(mDialog != null)
				{
					if(mDialog.isShowing())
					{
						mDialog.dismiss();
					}
				}
				try 
				{
					switch (msg.what) 
					{
					// A what of 1 means the call returned a body; any other code is treated as a
					// network failure.
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if("success".equals(jsonObj.getString("result")))
						{
							JSONArray  guidesArr = jsonObj.getJSONArray("content");
							if(pageNo  == 1){
								// Page 1 replaces everything shown, so a pull from the top gives a
								// fresh list rather than a duplicate one.
								rootLL.removeAllViews();
							}
							// An empty later page adds nothing, and pageNo goes back to the last
							// page that had rows.
							if (guidesArr.length() == 0 && pageNo > 1) pageNo--;
							if(guidesArr.length() != 0){
								showTable(guidesArr);
							}
						}else{
							// A result other than "success" shows the server's content text as the
							// message.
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
				} catch (Exception e) 
				{
					// Catches bad JSON or missing keys in the reply, treated the same as a failed
					// call.
					if (pageNo > 1) pageNo--;
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}
	public void showTable(JSONArray itemArr){
		// The layoutParams field is read by getTable, so it has to be set here before getTable
		// runs.
		layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;

		// Each page is its own table, added below the tables of earlier pages.
		rootLL.addView(getTable(itemArr));
	
	}	
	public TableLayout getTable(JSONArray itemArr){
		TableLayout tableLayout = new TableLayout(mContext);
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
	try {
		int len=itemArr.length();
		// A JSONException ends the loop early, but the rows already added stay in the returned
		// table.
		for(int i=0;i<len;i++){
			 TableRow tableRow= new TableRow(mContext);
			 View view =getView(itemArr.getJSONObject(i),i,len);
			tableRow.addView(view);
			tableLayout.addView(tableRow);
		}
		 
	} catch (JSONException e) {
		e.printStackTrace();
	}
		return tableLayout;
	}
	public  View getView(final  JSONObject msg, int current_Id, int totle_Num){
	       LinearLayout linearLayout = new LinearLayout(mContext);
	       // A 1-pixel-high divider as wide as the screen minus 20 dp and 2 px; for example, if
	       // dip2px gives 40 on a 720 px screen, the width is 678 px.
	       LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
	       GestureUtils.getScreenPix(mContext).widthPixels- GestureUtils.dip2px(mContext, 20) -2, 1);
	       linearLayout.setOrientation(LinearLayout.VERTICAL);
	       View line = new View(mContext);//设置分割线
	       layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
	       line.setLayoutParams(layoutParams1);
	       line.setBackgroundColor(getResources().getColor(R.color.color_frame));
	       View view = LayoutInflater.from(mContext).inflate(R.layout.guides_item, null);
	    	final ImageView itemImage =  (ImageView) view.findViewById(R.id.itemImage);
	    	TextView itemName = (TextView) view.findViewById(R.id.itemName);
	    	TextView itemJob = (TextView)view.findViewById(R.id.itemJob);
	    	TextView itemUserLogo = (TextView)view.findViewById(R.id.itemUserLogo);
	    	// A missing key aborts the rest of this block, leaving later texts blank and the photo
	    	// without a click handler; the row is still returned.
	    	try{
	    		
	    		new LoadWebImage(itemImage, msg.getString("photoPath"),-1, GestureUtils.dip2px(mContext, 60), GestureUtils.dip2px(mContext, 80), mContext,getResources());
	    		itemName.setText(msg.getString("UserName"));
		    	itemJob.setText(msg.getString("GuidePassCompany"));
		    	itemUserLogo.setText("导游证号:"+msg.getString("GuidePass"));
		    	itemImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The photo viewer opens only when the image view's getTextDirection()
						// returns 1; any other value makes the tap do nothing.
						switch (itemImage.getTextDirection()){
							case 1:	
								Intent intent = new Intent(mContext,ImageActivity.class);
								try {
									ArrayList<String> imgsUrl=new ArrayList<String>();
									// The viewer gets a one-item list holding this guide's photo
									// URL under the "image" key.
									imgsUrl.add(msg.getString("photoPath"));
									intent.putStringArrayListExtra("image", imgsUrl);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(intent);
								break;
						}
						
					}
				});
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}

		    LinearLayout.LayoutParams tempLayoutParams  = new LinearLayout.LayoutParams(
		    GestureUtils.getScreenPix(mContext).widthPixels- GestureUtils.dip2px(mContext, 20) - 2, LinearLayout.LayoutParams.WRAP_CONTENT);
      		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      		view.setLayoutParams(tempLayoutParams );
      		view.setFocusable(true);
      		view.setClickable(true); 
    		view.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// UserLogoKey is passed as guideId; guideRole "1" is added even when one of
    				// the lookups above has failed.
    				Intent intent = new Intent(mContext, GuideMsgActivity.class);
    				try {
    					System.out.println("msg="+String.valueOf(msg));
						intent.putExtra("UserName", msg.getString("UserName"));
						intent.putExtra("guideId",msg.getString("UserLogoKey"));
						 intent.putExtra("travelAgencyNo",msg.getString("TravelAgencyNo"));
						 System.out.println("-->traveno"+msg.getString("TravelAgencyNo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				intent.putExtra("guideRole", "1");
    				startActivity(intent);

    			}

    		});
      	
	    // Picks corners by position. Example with 3 items: item 0 gets top corners and no divider,
	    // item 1 gets the middle shape, item 2 gets bottom corners. A single item gets all corners
	    // and no divider.
	    if(totle_Num == 1){
	    	line.setVisibility(View.GONE);
	    	view.setBackgroundResource(R.drawable.corners_all);
	    }else if(current_Id == 0){
	    	line.setVisibility(View.GONE);
	    	view.setBackgroundResource(R.drawable.corners_top);
	    }else if(current_Id == totle_Num - 1){
	    	view.setBackgroundResource(R.drawable.corners_bottom);
	    }else{
	    	view.setBackgroundResource(R.drawable.corners_middle);
	    }
	    linearLayout.addView(line);
	    linearLayout.addView(view);
	    return linearLayout;
	  
	}
	
	
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the activity and still passes the key event on to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
}
