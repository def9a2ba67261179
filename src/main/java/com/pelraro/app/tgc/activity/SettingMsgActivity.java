/*
 * Shows notification settings as checkbox rows, each backed by a flag in SharePreferenceUtil. A
 * fixed "全天提醒" row that is already in the layout is bound directly in onCreate. The other rows are
 * built by loadUserItems, then showTable, getTable and getView. getView loads each checkbox from
 * the stored flag that matches the item's id, then attaches a listener that writes changes back to
 * that same flag. sharePreferenceUtil must be assigned before the fixed row is bound and before
 * showTable runs, because both read it. Every toggle is saved right away; there is no save button.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import java.util.ArrayList;

public class SettingMsgActivity extends Activity {
	
	private Context mContext;
	private RelativeLayout backLayout;
	//菜单列表
	private ArrayList<ItemMessage> itemList = new ArrayList<ItemMessage>();
	private LinearLayout mainContent;
	private LinearLayout.LayoutParams layoutParams;
	private TextView noticeText;
	private CheckBox noticeCheckBox;
	private SharePreferenceUtil sharePreferenceUtil;
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_msg);
		
		mContext = this;
		application = (MyApplication) getApplication();
		
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Must come before the setChecked call below and before showTable, because both use this
		// object.
		sharePreferenceUtil = MyApplication.getSharePreferenceUtil();
		
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		mainContent.removeAllViews();
		
		// These lookups run before showTable adds rows inflated with the same itemName and
		// itemCheckBox ids. If they ran afterwards, findViewById could return a generated row's
		// view instead of the layout's own row.
		noticeText = (TextView) findViewById(R.id.itemName);
		noticeCheckBox = (CheckBox) findViewById(R.id.itemCheckBox);
		noticeText.setText("全天提醒");
		// The stored value is applied before the listener is attached, so loading the initial
		// state does not write it back.
		noticeCheckBox.setChecked(sharePreferenceUtil.isCheckedFullNotice());
		noticeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change is saved immediately by the flag's setter.
				sharePreferenceUtil.setCheckedFullNotice(isChecked);
			}
		});
		
		loadUserItems();
		showTable(itemList);
	}
	
	public void showTable(ArrayList<ItemMessage> itemArr) {
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;
		
		mainContent.addView(getTable(itemArr), layoutParams);
	}
	
	public TableLayout getTable(ArrayList<ItemMessage> itemArr) {
		
		// 创建一个列表
		TableLayout tableLayout = new TableLayout(mContext);
		tableLayout.setLayoutParams(layoutParams);
		// 列表中各行列的属性：填充所有空白
		tableLayout.setStretchAllColumns(true);
		//背景，内边距
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
		//填充各行View
		int len = itemArr.size();
		for (int i = 0; i < len; i++) {
			
			TableRow tableRow = new TableRow(mContext);
			//获得各行的View
			View view = getView(itemArr.get(i), i, len);
			tableRow.addView(view);
			tableLayout.addView(tableRow);
		}
		return tableLayout;
	}
	
	/**
	 * 生成各行View
	 * 
	 * @param msg
	 * @param current_Id --当前是第几个
	 * @param totle_Num --共有几个
	 * @return 包含分隔线和菜单项的视图
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(final ItemMessage msg, final int current_Id, final int totle_Num) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		// Uses the same divider sizing as the other settings rows: screen width minus dip2px(20)
		// minus 2, at a height of 1 pixel.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20) - 2, 1);
		//线的方向、颜色
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(mContext);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));
		
		// Inflated with a null parent, so the width and gravity are set by hand below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.common_item1, null);
		//获得视图布局内的资源
		TextView itemName = (TextView) view.findViewById(R.id.itemName);
		CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.itemCheckBox);
		
		itemName.setText(msg.getItemName());
		if (msg.isCheckVisable()) {
			itemCheckBox.setVisibility(View.VISIBLE);
		} else {
			itemCheckBox.setVisibility(View.GONE);
		}
		
		// Loads the stored flag that matches the item's id. An id outside 0 to 2 leaves the
		// checkbox in the state the layout gives it.
		switch (msg.getItemId()) {
		case 0: {//是否接收消息
			itemCheckBox.setChecked(sharePreferenceUtil.isCheckedMsgNotice());
		}
			break;
		case 1: {//声音
			itemCheckBox.setChecked(sharePreferenceUtil.isCheckedSound());
		}
			break;
		case 2:{//振动
			itemCheckBox.setChecked(sharePreferenceUtil.isCheckedVibrate());
		}
			break;
			
		default:
			break;
		}
		
		// The listener is attached after setChecked above, so filling in the saved state triggers
		// no writes.
		itemCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// This mapping of id to setter must mirror the getter switch above and the ids in
				// loadUserItems, or a toggle would save to a different flag than the one it was
				// loaded from.
				switch (msg.getItemId()) {
				case 0: {//是否接收消息
					sharePreferenceUtil.setCheckedMsgNotice(arg1);
				}
					break;
				case 1: {//声音
					sharePreferenceUtil.setCheckedSound(arg1);
				}
					break;
				case 2:{//振动
					sharePreferenceUtil.setCheckedVibrate(arg1);
				}
					break;
					
				default:
					break;
				}
			}
		});
		
		//居中
		LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20) - 2, LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;  
		view.setLayoutParams(tempLayoutParams);
		//视图能聚焦，触屏可点击
		view.setFocusable(true);
		view.setClickable(true);
		//背景及线显示
		if (totle_Num == 1) {//只有一行
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		} else if (current_Id == 0) {// 显示第一行
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_top);
		} else if (current_Id == totle_Num - 1) {// 显示最后一行
        	view.setBackgroundResource(R.drawable.corners_bottom); 
        } else {
        	view.setBackgroundResource(R.drawable.corners_middle);
        }
		
		linearLayout.addView(line);
		linearLayout.addView(view);
		
		return linearLayout;
	}
	
	/**
	 * 加载菜单
	 */
	private void loadUserItems() {
		// The ids 0, 1 and 2 select the message, sound and vibrate flags in getView's two
		// switches.
		itemList.add(new ItemMessage(0, "接收新消息通知", true));
		itemList.add(new ItemMessage(1, "声音", true));
		itemList.add(new ItemMessage(2, "震动", true));
	}
	
	// 用来储存菜单信息的JavaBean
	class ItemMessage {
		
		private int itemId;
		private String itemName;
		/**
		 * Stays true when the no-argument constructor is used.
		 */
		private boolean checkVisable = true;
		
		public ItemMessage() {
			super();
		}
		
		public ItemMessage(int itemId, String itemName, boolean checkVisable) {
			super();
			this.itemId = itemId;
			this.itemName = itemName;
			this.checkVisable = checkVisable;
		}

		public int getItemId() {
			return itemId;
		}

		public void setItemId(int itemId) {
			this.itemId = itemId;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public boolean isCheckVisable() {
			return checkVisable;
		}

		public void setCheckVisable(boolean checkVisable) {
			this.checkVisable = checkVisable;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen; every toggle has already been saved when it changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
