/*
 * Builds a settings menu as a rounded table of tappable rows, where tapping a row opens another
 * screen. onCreate fills itemList through loadUserItems. showTable then adds the table from
 * getTable to mainContent with vertical margins. getTable asks getView for one row per item and
 * passes the row index and count, so getView can choose the corner background and divider. The
 * order matters: mainContent must be found before showTable runs, and showTable must set the
 * layoutParams field before getTable reads it. The back header opens MainTabActivity instead of
 * only closing this screen.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.util.GestureUtils;

import java.util.ArrayList;

public class SettingActivity extends Activity {
	
	private Context mContext;
	//菜单列表
	private ArrayList<ItemMessage> itemList = new ArrayList<ItemMessage>();
	private RelativeLayout backLayout;
	private LinearLayout mainContent;
	/**
	 * Shared between showTable and getTable: showTable assigns it and getTable reads it, so it is
	 * only valid after the first showTable call.
	 */
	private LinearLayout.LayoutParams layoutParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		mContext = this;
		
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MainTabActivity.class);
				// Passes tab index 3 under the key currentSelectedTab. The finish() that follows
				// removes this screen, so going back does not return here.
				intent.putExtra("currentSelectedTab", 3);
				startActivity(intent);
				finish();
			}
		});
		
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		// Clears any children the layout put in mainContent, so only the generated table is shown.
		mainContent.removeAllViews();
		loadUserItems();
		showTable(itemList);
	}
	
	public void showTable(ArrayList<ItemMessage> itemArr) {
		
		// getTable reads this field at its first step, so it has to be created here before
		// getTable is called below.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;
		
		// The same params object is also set on the table inside getTable. Here it gives the table
		// its 10-pixel top and bottom margins inside mainContent.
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
		// Each item becomes one TableRow holding one view. An empty list gives a table with only
		// its frame background and 1-pixel padding.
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
		// The divider is 1 pixel high. Its width is the screen width minus
		// GestureUtils.dip2px(mContext, 20) minus 2, and the 2 equals the table's 1-pixel left and
		// right padding.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20) - 2, 1);
		//线的方向、颜色
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(mContext);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));
		
		// Inflating with a null parent drops the root layout params from common_item, which is why
		// width and gravity are set by hand further down.
		View view = LayoutInflater.from(mContext).inflate(R.layout.common_item, null);
		//获得视图布局内的资源
		TextView itemName = (TextView) view.findViewById(R.id.itemName);
		ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
		
		itemName.setText(msg.getItemName());
		// GONE takes the image out of the layout entirely, so the text can use its space;
		// INVISIBLE would keep the gap.
		if (msg.isImageVisable()) {
			itemImage.setVisibility(View.VISIBLE);
		} else {
			itemImage.setVisibility(View.GONE);
		}
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The screen to open is chosen by the item's id, not by its row position. Any id
				// other than 0 or 1 does nothing on tap.
				switch (msg.getItemId()) {
				case 0: {//修改密码
					intent.setClass(mContext, UpdatePassActivity.class);
					startActivity(intent);
				}
					break;
				case 1:{//消息接收设置
					intent.setClass(mContext, SettingMsgActivity.class);
					startActivity(intent);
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
		// These ids must match the cases in getView's click switch, or a tap opens nothing.
		itemList.add(new ItemMessage(0, "修改密码", true));
		itemList.add(new ItemMessage(1, "消息接收设置", true));
	}
	
	// 用来储存菜单信息的JavaBean
	class ItemMessage {
		
		private int itemId;
		private String itemName;
		/**
		 * Stays true when the no-argument constructor is used.
		 */
		private boolean imageVisable = true;

		public ItemMessage() {
			super();
		}
		
		public ItemMessage(int itemId, String itemName, boolean imageVisable) {
			super();
			this.itemId = itemId;
			this.itemName = itemName;
			this.imageVisable = imageVisable;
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

		public boolean isImageVisable() {
			return imageVisable;
		}

		public void setImageVisable(boolean imageVisable) {
			this.imageVisable = imageVisable;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key only finishes this screen. Unlike the header, it does not reopen
		// MainTabActivity on tab 3.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
