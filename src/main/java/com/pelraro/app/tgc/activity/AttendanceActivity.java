/*
 * Lists the user's attendance records page by page in a pull-to-refresh view, with a check-in
 * button whose label and type depend on how many records fall on the server's current date. The
 * first load, a pull-down and a successful check-in all request page 1, which clears the list. A
 * pull-up requests the next page, which is appended as another table. attendanceHandler parses
 * each reply and builds the rows through showTable, getTable and getView, and getView counts
 * today's records into attendanceNum, which then picks the button state.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.pelraro.app.tgc.util.pull.library.PullToRefreshBase.Mode;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends Activity {
	private Context mContext;
	private MyApplication application;
	private RelativeLayout backLayout,doRL;
	private LinearLayout.LayoutParams layoutParams;
	private PullToRefreshScrollView pullView;
	private LayoutInflater mInflater;
	private LinearLayout rootLL;
	/**
	 * sdf parses the full timestamps sent by the server, and sdf_short reduces them to the day so
	 * records can be compared by date only.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),sdf_short=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * pageNo is the page last requested. It is advanced before a pull-up request and stepped back
	 * in the handler when that page fails or comes back empty.
	 */
	private int pageNo = 1,pageSize = 10;
	private Handler attendanceHandler;
    /**
     * currentDate is the server's date, set by each reply before its rows are built. defaultType
     * is the attendance type passed to the location screen; it stays "-1" until a reply sets it.
     */
    private String currentDate,defaultType = "-1";
    private Button buttonOK;
    /**
     * Counts displayed records dated currentDate; it is reset with page 1 and incremented in
     * getView.
     */
    private int attendanceNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        mContext = this;
        application = (MyApplication)getApplication();
        backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener () {
			public void onClick(View arg0) {
				// Back goes to MainTabActivity with tab index 2 selected, instead of only closing
				// this screen.
				Intent intent = new Intent(mContext,MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
			
		});
		mInflater = LayoutInflater.from(this);
		rootLL = (LinearLayout)findViewById(R.id.rootLL);
		doRL = (RelativeLayout)findViewById(R.id.doRL);
		LayoutParams params = doRL.getLayoutParams();
		// The check-in row starts at zero height and gets a real height only once a reply sets the
		// button state.
		params.height=0;
        buttonOK = (Button)findViewById(R.id.doButton);
        buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,AttendanceLocationActivity.class);
				intent.putExtra("attendanceType", defaultType);
				startActivityForResult(intent,5);
			}
        });
        pullView = (PullToRefreshScrollView) findViewById(R.id.pullView);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        	 public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        		 // The current mode tells which edge was pulled: the start reloads from page 1,
        		 // and the end asks for the next page. Both collapse the check-in row until the
        		 // reply arrives.
        		 Mode currentRefreshMode = pullView.getCurrentMode();
        		 if(currentRefreshMode==Mode.PULL_FROM_START){//刷新
        			 pageNo = 1;//设置从第一页开始
        			 LayoutParams params = doRL.getLayoutParams();
        			 params.height=0;
        			 new CommonHandlerThread(attendanceHandler,"getAttendanceRecordPage",CurrentUser.getCurrentUser().getUserKey(),""+(pageNo),""+pageSize).start();
        		 }else if(currentRefreshMode==Mode.PULL_FROM_END){//加载
        			 pageNo++;
        			 LayoutParams params = doRL.getLayoutParams();
        			 params.height=0;
        			 new CommonHandlerThread(attendanceHandler,"getAttendanceRecordPage",CurrentUser.getCurrentUser().getUserKey(),""+(pageNo),""+pageSize).start();
        		 }            	
        	 }
         });
        loadAttendanceHandler();
        // Initial load of page 1. attendanceHandler must already exist here, so
        // loadAttendanceHandler runs first.
        new CommonHandlerThread(attendanceHandler,"getAttendanceRecordPage",CurrentUser.getCurrentUser().getUserKey(),""+(pageNo),""+pageSize).start();
	}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		switch (requestCode) {
 		case 5:
			// Only result code 9 is handled, and its "jsonObj" extra holds the check-in reply as
			// JSON text. Any other code leaves the list unchanged.
			if (resultCode == 9) {
				String jsonStr = data.getStringExtra("jsonObj");
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
   	   	   			if("success".equals(jsonObj.getString("result"))){ 
   	   	   				Toast.makeText(mContext, "签到成功", Toast.LENGTH_LONG).show();
   	   	   			 	// A successful check-in reloads page 1 so that the new record and the next
   	   	   			 	// button state appear.
   	   	   			 	pageNo = 1;//设置从第一页开始
        				LayoutParams params = doRL.getLayoutParams();
        				params.height=0;
   	   				 	new CommonHandlerThread(attendanceHandler,"getAttendanceRecordPage",CurrentUser.getCurrentUser().getUserKey(),""+(pageNo),""+pageSize).start();
   	   	   			}else{
   	   	   				Toast.makeText(mContext, "签到失败\n"+jsonObj.getString("content"), Toast.LENGTH_LONG).show();
   	   	   			}	
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "签到失败", Toast.LENGTH_LONG).show();
				} 
 			}
			break;
 		}
 	}
    private void loadAttendanceHandler(){
		attendanceHandler = new Handler(){
			public void handleMessage(Message msg){
				// Stops the pull indicator on every reply, whether the load succeeded or not.
				if(pullView.isRefreshing()){
					pullView.onRefreshComplete();
				}
   			 	try{
   	   		 		switch (msg.what){
   		    	   		 case 1:
   		    	   			JSONObject jsonObj = new JSONObject(msg.obj.toString());
   		    	   			if("success".equals(jsonObj.getString("result"))){
   		    	   			 	JSONObject attendanceObj = jsonObj.getJSONObject("content");
   		    	   			 	JSONArray attendanceArr = attendanceObj.getJSONArray("datas");
   		    	   			 	// Must be set before showTable, because getView compares each
   		    	   			 	// record's day against it.
   		    	   			 	currentDate = sdf_short.format(sdf.parse(attendanceObj.getString("sysdate")));
   		    	   			 	// Page 1 replaces the list and restarts the count. Later pages add
   		    	   			 	// a table below the existing ones.
   		    	   			 	if(pageNo==1){
   		    	   			 	  attendanceNum = 0;
   		    	   			 	  rootLL.removeAllViews();                               //去除所有View
   		    	   			 	}
   		    	   			 	// An empty later page means there is no more data. For example, a
   		    	   			 	// pull-up from page 2 requests page 3; an empty reply sets pageNo
   		    	   			 	// back to 2, so the next pull-up asks for page 3 again.
   		    	   			 	if(attendanceArr.length()==0 && pageNo>1) pageNo--;
   		    	   			 	if(attendanceArr.length()!=0){
  		    	   			 	  showTable(attendanceArr);
   		    	   			 	}
   		    	   			 	// An even count offers a start check-in (type "1") and an odd
   		    	   			 	// count an end check-in (type "2"). With no records today the
   		    	   			 	// button reads start, after one record it reads end, and after two
   		    	   			 	// it reads start again.
   		    	   			 	if(attendanceNum%2==0){
   	    	   	       			  buttonOK.setText("开始");
   	    	    	       			  LayoutParams params = doRL.getLayoutParams();
   	    	    	       			  params.height=LayoutParams.WRAP_CONTENT;
   	    	    	       			  defaultType = "1";
   	    	                      }else if(attendanceNum%2==1){
   	    	                    	  buttonOK.setText("结束");
   	    	                    	  LayoutParams params = doRL.getLayoutParams();
   	    	                    	  params.height=LayoutParams.WRAP_CONTENT;
   	    	                    	  defaultType = "2";
   	    	                      }else{
   	    	                      	  buttonOK.setText("打卡");
   	    	                      	  LayoutParams params = doRL.getLayoutParams();
   	    	                      	  params.height=0;
   	    	                      	  defaultType = "0";
   	    	                      }
   		    	   			}else{
   		    	   				// A failed result, a what other than 1, or an exception all undo
   		    	   				// the page advance, but pageNo is not reduced below 1.
   		    	   				if(pageNo>1) pageNo--;
   		    	   				Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
   		    	   			 	System.out.println(jsonObj.getString("content"));  
   		    	   			}
   		    	   			break;
   		    	   		 default:
   		    	   		 	 if(pageNo>1) pageNo--;
   		    	   		 	 Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
    	   		 		 	 System.out.println("调用app接口失败"); 
   		    	   	}
   	   		 	} catch (Exception e) {
   	   		 		if(pageNo>1) pageNo--;
   	   		 		e.printStackTrace();
   	    	   		Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
   	   			 	System.out.println("调用app接口失败"); 
   	   		 	}
			}
		};
	}
    public void showTable(JSONArray itemArr) {
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;
		rootLL.addView(getTable(itemArr));
	}
	public TableLayout getTable(JSONArray itemArr) {
		TableLayout tableLayout = new TableLayout(mContext);
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
		try{
			int len = itemArr.length();
			// Builds one row per record, passing the index and total so getView can pick the
			// corner style. A JSONException stops the loop, and the table keeps only the rows
			// built so far.
			for(int i=0;i<len;i++){
				TableRow tableRow =new TableRow(mContext);//生成固定行
				View view = getView(itemArr.getJSONObject(i),i,len);
				tableRow.addView(view);//添加模块
				tableLayout.addView(tableRow);
			}
			return tableLayout;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tableLayout;
	}
	/**
	 * Builds one row as a vertical pair: a divider line above the inflated item view. It also
	 * increments attendanceNum when the record's date matches currentDate. A record whose fields
	 * or time cannot be read is left partly filled and not counted, because the exception is only
	 * logged.
	 */
	public View getView(JSONObject msg, int current_Id, int totle_Num) {
		LinearLayout tempLL = new LinearLayout(mContext);
		// Width is the screen width minus dip2px(20) minus 2 pixels. On a 1080-pixel screen where
		// dip2px(20) gives 60, the width is 1018 pixels. The height of 1 makes this view a thin
		// line.
		LinearLayout.LayoutParams tempLLParams = new LinearLayout.LayoutParams((GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20))-2,1);
		tempLL.setOrientation(LinearLayout.VERTICAL);
		View line = new View(mContext);
		tempLLParams.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(tempLLParams);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));
		View view = LayoutInflater.from(mContext).inflate(R.layout.attendance_item, null);
		TextView itemType = (TextView)view.findViewById(R.id.itemType);
		TextView itemName = (TextView)view.findViewById(R.id.itemName);
		TextView itemTime = (TextView)view.findViewById(R.id.itemTime);
		try {
			if("1".equals(msg.getString("AttendanceType"))){
				itemType.setText("开始");
			}else if("2".equals(msg.getString("AttendanceType"))){
				itemType.setText("结束");
			}else{
				itemType.setText(" ");
			}
			itemName.setText(msg.getString("AttendanceAddressName"));//添加名称
			itemTime.setText(msg.getString("AttendanceTime"));//添加时间
			if(currentDate.equals(sdf_short.format(sdf.parse(msg.getString("AttendanceTime"))))){
				attendanceNum++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams((GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20))-2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(tempLayoutParams);//设置getView的属性
		view.setFocusable(true); 
		view.setClickable(true);
		// The background depends on position: a lone record gets all corners, the first gets top
		// corners, the last gets bottom corners, and the rest get middle corners. For three
		// records, index 0 is top, 1 is middle and 2 is bottom. The divider is hidden on the first
		// and lone rows, so lines appear only between records.
		if(totle_Num==1){
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		}else if(current_Id==0){
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_top);
		}else if(current_Id==(totle_Num-1)){
			view.setBackgroundResource(R.drawable.corners_bottom);
		}else{
			view.setBackgroundResource(R.drawable.corners_middle);
		}
		tempLL.addView(line);
		tempLL.addView(view);
		return tempLL;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly, unlike the back layout, which returns to the tab
		// screen. The event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
        }
        return super.onKeyDown(keyCode, event);
	}
}
