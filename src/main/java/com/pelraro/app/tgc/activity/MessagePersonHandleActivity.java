/*
 * Shows one pending change to a person's details so a reviewer can compare old and new values
 * before deciding. onCreate reads the applyId, applyRole and recordId extras and creates the
 * handler. It then starts a CommonHandlerThread for "getTodoUserMsg", whose reply arrives on
 * mHandler. A success reply fills the optional photo strip from "head" and builds one bordered
 * table per group in "detailInfo", using showTable, getTable and getView in turn. The OK button
 * passes applyId and recordId on to MessageSubmitHandleActivity, where the decision is made.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [检查人]信息审批
 * 
 * **/
public class MessagePersonHandleActivity extends Activity{
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	
	private Button buttonOk;
	private LinearLayout rootLL;
	private RelativeLayout topContent;
	private RelativeLayout backLayout;
	private RelativeLayout imageRL1;
	private RelativeLayout imageRL2;
	private ImageView imageView1;
	private ImageView imageView2;
	
	private Intent mIntent;
	/**
	 * Shared by showTable and getTable: showTable builds it before each getTable call, so calling
	 * getTable first would apply null params.
	 */
	private LayoutParams layoutParams;
	
	private String applyId="";
	private String applyRole="";
	private String recordId="";//数据id
	private String userId="";
	/**
	 * Unlike userId, which falls back to "", this stays null when no user is logged in, and null
	 * is what is passed to the request thread.
	 */
	private String currentUserId;
	private String userRole="4";

	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_person_handle);
		mContext=this;
		
		if(CurrentUser.getCurrentUser()!=null){
			currentUserId=CurrentUser.getCurrentUser().getUserKey();
		}
		
		backLayout=(RelativeLayout)this.findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});	
		mInflater = LayoutInflater.from(this); 
		// Must exist before any reply arrives, because handleMessage calls mDialog.isShowing()
		// without a null check.
		mDialog = DialogFactory.createRequestDialog(mContext, "正在加载");
		
		CurrentUser user=CurrentUser.getCurrentUser();
		userId=(user==null?"":user.getUserKey());
		
		mIntent=this.getIntent();
		applyId=mIntent.getStringExtra("applyId");
		applyRole=mIntent.getStringExtra("applyRole");
		recordId=mIntent.getStringExtra("recordId");
		
		rootLL=(LinearLayout)this.findViewById(R.id.rootLL);
		topContent=(RelativeLayout)this.findViewById(R.id.topContent);
		imageRL1=(RelativeLayout)this.findViewById(R.id.imageRL1);
		imageRL2=(RelativeLayout)this.findViewById(R.id.imageRL2);
		imageView1=(ImageView)this.findViewById(R.id.imageView1);
		imageView2=(ImageView)this.findViewById(R.id.imageView2);
		buttonOk=(Button)this.findViewById(R.id.buttonOk);
		
		buttonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both applyId and applyRole must pass the CommonUtil.objectIsNull check, but only
				// applyId and recordId are forwarded.
				if(!CommonUtil.objectIsNull(applyId)&&!CommonUtil.objectIsNull(applyRole)){	
					Intent intent=new Intent(mContext,MessageSubmitHandleActivity.class);
					intent.putExtra("applyId", applyId);
					intent.putExtra("recordId", recordId);
					startActivity(intent);
				}else{
					Toast.makeText(mContext, "参数获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The photo strip starts collapsed and only gets height when the reply contains a photo
		// entry.
		topContent.getLayoutParams().height=0;
		
		// The handler must be assigned before the thread is built, since the thread is given the
		// mHandler reference as it stands at that moment.
		loadHandler();
		mDialog.show();
		new CommonHandlerThread(mHandler,"getTodoUserMsg",applyId,recordId,applyRole,currentUserId).start();
		
	}
	
	/**
	 * 处理界面handler
	 * */
	private void loadHandler(){
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissing before parsing means the loading dialog closes on every outcome,
				// including a parse exception.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONObject baseObj=jsonObj.getJSONObject("content");
							final JSONArray baseArr=baseObj.getJSONArray("head");
							final JSONArray mainArr=baseObj.getJSONArray("detailInfo");
							
							// Clearing first keeps a repeated success reply from stacking
							// duplicate tables.
							rootLL.removeAllViews();
							
							//头像
							if(baseArr.length()==1){
								// The photo strip appears only when "head" has exactly one entry
								// and its FieldType is "1". For example, a head with zero or two
								// entries leaves the strip at height 0.
								if("1".equals(baseArr.getJSONObject(0).getString("FieldType"))){
									topContent.getLayoutParams().height=GestureUtils.dip2px(mContext, 100);				
									
									//原数据
									new LoadWebImage(imageView1,baseArr.getJSONObject(0).getString("FieldValue1"),-1,GestureUtils.dip2px(mContext, 60), 
		    								GestureUtils.dip2px(mContext, 80), MessagePersonHandleActivity.this.getResources()).startLoad();				                        						
									//是否是更改数据
									if("1".equals(baseArr.getJSONObject(0).getString("FieldUpdate"))){
										//新数据
										new LoadWebImage(imageView2,baseArr.getJSONObject(0).getString("FieldValue2"),-1,GestureUtils.dip2px(mContext, 60), 
					    								GestureUtils.dip2px(mContext, 80), MessagePersonHandleActivity.this.getResources()).startLoad();		                        						
									}else{
										// With no update flag there is no new photo, so the second
										// image slot is removed from the layout.
										imageRL2.setVisibility(View.GONE);
									}
								}else{
									topContent.getLayoutParams().height=0;
								}
							}else{
								topContent.getLayoutParams().height=0;
							}
							
							// Each element of detailInfo is itself an array of field objects, and
							// each one becomes a separate table.
							int len=mainArr.length();	
							for(int i=0;i<len;i++){
								showTable(mainArr.getJSONArray(i));
							}
						} else {
							// On a non-success reply, "content" carries the error text instead of
							// the data object.
							Toast.makeText(mContext, jsonObj.getString("content"),Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;

					default:
						Toast.makeText(mContext, "请检查网络连接",Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}

				} catch (Exception e) {
					// A missing key or bad JSON ends up here with the same toast as a network
					// failure, and any tables already added stay on screen.
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接",Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}

			}
		};
	}
	
	/**
	 * 子页面项目table
	 * @param itemArr:模块数据数组
	 * */
	public void showTable(JSONArray itemArr) {
		// Margins are raw pixels (10 above and 10 below), and the table wraps its content.
		layoutParams =new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams.bottomMargin=10;
		layoutParams.topMargin=10;
		rootLL.addView(getTable(itemArr));    	
	} 
	
	/**
	 * 获取table
	 * @param itemArr:模块数据数组
	 * */
    public TableLayout getTable(JSONArray itemArr){ 
    	final TableLayout tableLayout= new TableLayout(mContext); 
    	tableLayout.setLayoutParams(layoutParams); 
    	// Each row holds a single child, so stretching all columns lets that child span the table
    	// width.
    	tableLayout.setStretchAllColumns(true); 
    	
        int len;
		try {
			//设置边框        
			tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
			tableLayout.setPadding(1, 1, 1, 1);	
			len = itemArr.length();
			// A JSONException part-way through stops the loop, but the rows added so far are kept
			// and the partial table is still returned.
			for(int i=0;i<len;i++){  
	        	TableRow tableRow= new TableRow(mContext);  
	        	View view = getView(itemArr.getJSONObject(i),i,len);				
	        	tableRow.addView(view);  
	        	tableLayout.addView(tableRow);  
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
        return tableLayout;  
    }  

	/**
	 * 获取table内view
	 * @param msg:模块单项json
	 * */
	public View getView( JSONObject msg,int current_Id, int totle_Num) {
		//浅灰线
		LinearLayout linearLayout=new LinearLayout(mContext);
		// Row width is screen width minus 20dp minus 2px, which matches the 1px padding on each
		// side set in getTable. For example, a 1080px screen at density 3 gives 1080 - 60 - 2 =
		// 1018px. The separator is 1px tall.
		LayoutParams layoutParams1=new LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20)-2, 1);				
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View line=new View(mContext);
		layoutParams1.gravity=Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams1);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));

		// Inflated with no parent, so the item's root layout params are replaced further down.
		View view = mInflater.inflate(R.layout.person_base_item, null);
		
		TextView itemText = (TextView) view
				.findViewById(R.id.itemText);    	

		TextView itemTextClone = (TextView) view
				.findViewById(R.id.itemTextClone);    	
		itemText.setTextColor(Color.BLACK);		
		try {
			// As in the photo block, FieldValue1 is the current value; a changed field shows the
			// new value, FieldValue2, in the page-top colour and the old one beneath it prefixed with "原".
			itemText.setText(msg.getString("FieldLable")+":"+msg.getString("FieldValue1"));
			
			//是否是修改项目
			if("1".equals(msg.getString("FieldUpdate"))){
				itemTextClone.setVisibility(View.VISIBLE);
				itemTextClone.setText("原"+msg.getString("FieldLable")+":"+msg.getString("FieldValue1"));
				itemText.setText(msg.getString("FieldLable")+":"+msg.getString("FieldValue2"));
				itemText.setTextColor(getResources().getColor(R.color.color_page_top));
			}	
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LayoutParams tempLayoutParams=new LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20)-2,LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(tempLayoutParams);  
		view.setFocusable(true);
		view.setClickable(true);
		
		//圆角表块
		if (totle_Num == 1) { //只有一项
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
	
	/**
	 * 字段行数据
	 */
	class FieldMessage {
		private String label;

		private int type = 0;

		private String value;

		public FieldMessage(String label, String value, int type) {
			this.label = label;
			this.value = value;
			this.type = type;
		}
	}

	/**
	 * The back key finishes the screen explicitly and then passes the event on to default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
