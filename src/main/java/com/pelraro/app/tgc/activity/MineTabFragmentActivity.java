/*
 * Hosts a personal menu whose entries depend on the signed-in user's role. The activity adds one
 * TabFragment to the content area. When the fragment's view is created, it fills itemList for the
 * role, turns the list into a single framed TableLayout with one row per entry, and gives each row
 * a click handler. The handler switches first on userRole and then on the entry's itemId to start
 * the matching screen, so the ids set in loadUserItems and the cases in the click switch must
 * agree.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.GestureUtils;

import java.util.ArrayList;

public class MineTabFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.getSupportFragmentManager();
        // A recreated activity already has the fragment restored by the FragmentManager, so a new
        // one is added only when none is there, which avoids two stacked menus.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
        	fragment = new TabFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
	}

	@SuppressLint("HandlerLeak")
	public static class TabFragment extends Fragment
	{
		Context mContext;
		private View currentRootView;
		
		private ImageView backHome;
		private LinearLayout mainContent;
		private LinearLayout.LayoutParams layoutParams;
		
		/**
		 * Filled by loadUserItems and read by showTable; entries keep the order they were added
		 * in, which is the row order on screen.
		 */
		private ArrayList<ItemMessage> itemList = new ArrayList<ItemMessage>();
		/**
		 * Set in loadUserItems and read later by each row's click handler.
		 */
		int userRole;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		//设置视图
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			currentRootView = inflater.inflate(R.layout.tab_activity_mine, container, false);
			mContext = currentRootView.getContext();
			mainContent = (LinearLayout)currentRootView.findViewById(R.id.mainContent);
			backHome = (ImageView)currentRootView.findViewById(R.id.backHome);
			
			backHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, HomeActivity.class));
				}
			});
			// Clears the container before the table is added so it holds only that one table.
			mainContent.removeAllViews();
			
			loadUserItems();
			showTable(itemList);
			
			return currentRootView;
		}

		/**
		 * Sets the shared layoutParams field before calling getTable, which applies the same
		 * params to the table itself; reversing the order would hand getTable an unset value.
		 */
		public void showTable(ArrayList<ItemMessage> itemArr) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = 10;
			layoutParams.topMargin = 10;
			mainContent.addView(getTable(itemArr),layoutParams);
		}
		
		public TableLayout getTable(ArrayList<ItemMessage> itemArr) {
			TableLayout tableLayout = new TableLayout(mContext);
			tableLayout.setLayoutParams(layoutParams);
			// Stretching all columns lets each single-cell row fill the table width.
			tableLayout.setStretchAllColumns(true);
			// The 1 px padding leaves the frame drawable visible around the rows.
			tableLayout.setPadding(1, 1, 1, 1);
			tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
			View view;
			TableRow tableRow;
			
			int len = itemArr.size();
			for (int i = 0; i < len; i++) {
				tableRow = new TableRow(mContext);
				// Row index and count are passed so getView can pick the row's corner shape and
				// divider.
				view = getView(itemArr.get(i),i,len);
				tableRow.addView(view);
				tableLayout.addView(tableRow);
			}
			return tableLayout;
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(final ItemMessage msg, int current_Id, int totle_Num) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			// A 1 px high divider, as wide as the screen less 20dp and 2 px; the 2 px matches the
			// table's 1 px padding on each side. With dip2px giving 60 for 20dp, a 1080 px screen
			// yields a 1018 px line.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext,20) -2, 1);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			View line = new View(mContext);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			line.setLayoutParams(layoutParams);
			line.setBackgroundColor(getResources().getColor(R.color.color_frame));
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.common_item, null);
			TextView itemName = (TextView) view.findViewById(R.id.itemName);
			ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
			itemName.setText(msg.getItemName());
			// Every entry built in loadUserItems passes true, so the image shows on every row.
			if(msg.isImageVisable()){
				itemImage.setVisibility(View.VISIBLE);
			}else{
				itemImage.setVisibility(View.GONE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Dispatch keys on role, then on itemId; an id with no case under the role
					// does nothing. The same id leads to different screens by role: for example, 1
					// opens MessageMineActivity for roles 16 and 17 but NewsCenterActivity for 18,
					// 19 and 20.
					switch(userRole) {
					case 16://游客
						switch(msg.getItemId()) {
						case 1:
							startActivity(new Intent(mContext, MessageMineActivity.class));
							break;
						}
						break;
					case 17://导游人员
						switch(msg.getItemId()) {
						case 1:
							startActivity(new Intent(mContext, MessageMineActivity.class));
							break;
						case 2:
							startActivity(new Intent(mContext, NewsCenterActivity.class));
							break;
						case 3:
							Intent intent = new Intent(mContext, EvaluateRecordActivity.class);
							startActivity(intent);
							break;
						case 4:
							startActivity(new Intent(mContext, MineDeductRecordActivity.class));
							break;
						case 5:
							startActivity(new Intent(mContext, MineCheckRecordActivity.class));
							break;
						}
						break;
					case 18://行政执法人员
						switch(msg.getItemId()) {
						case 0:
							startActivity(new Intent(mContext, MessageMineActivity.class));
							break;
						case 1:
							startActivity(new Intent(mContext, NewsCenterActivity.class));
							break;
						case 2:
							startActivity(new Intent(mContext, TipstaffRecordActivity.class));
							break;
						case 4:
							startActivity(new Intent(mContext, TipstaffTodoActivity.class));
							break;
						case 5:
							startActivity(new Intent(mContext, AttendanceActivity.class));
							break;
						}
						break;
					case 19://旅游企业人员
						switch(msg.getItemId()) {
						case 0:
							startActivity(new Intent(mContext, ManagerTodoActivity.class));
							break;
						case 1:
							startActivity(new Intent(mContext, NewsCenterActivity.class));
							break;
						}
						break;
					case 20://旅行社人员
						switch(msg.getItemId()) {
						case 0:
							startActivity(new Intent(mContext, MessageMineActivity.class));
							break;
						case 1:
							startActivity(new Intent(mContext, NewsCenterActivity.class));
							break;
						case 2:
							startActivity(new Intent(mContext, MyEvaluateActivity.class));
							break;
						}
						break;
					}
				}
			});
			// Same width as the divider, so the line and the row edges align.
			LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext,20) -2, LinearLayout.LayoutParams.WRAP_CONTENT);
			tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			view.setLayoutParams(tempLayoutParams);
			view.setFocusable(true);
			view.setClickable(true);
			
			// Example: with 3 rows, row 0 gets the top shape and no divider, row 1 the middle
			// shape and row 2 the bottom shape, each after a divider. A single row gets all-round
			// corners and no divider.
			if (totle_Num == 1) {//只有一个
				line.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.corners_all);
			} else if (current_Id == 0) {
				line.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.corners_top);
			}else if (current_Id == totle_Num - 1) {
				view.setBackgroundResource(R.drawable.corners_bottom);
			} else {
				view.setBackgroundResource(R.drawable.corners_middle);
			}
			
			// The divider comes first so it sits between this row and the one above.
			linearLayout.addView(line);
			linearLayout.addView(view);
			return linearLayout;
		}

		/**
		 * One menu entry: itemId picks the target screen in the click switch, itemName is the text
		 * shown, and imageVisable, true by default, controls the row's image.
		 */
		class ItemMessage {
			private int itemId;
			private String itemName;
			private boolean imageVisable = true;

			public ItemMessage() {
			}

			public ItemMessage(int itemId, String itemName,boolean imageVisable) {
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

		private void loadUserItems() {
			// Calls getUserRole on the current user without a null check, so a user must be signed
			// in before this fragment builds its view. A role outside 16 to 20 adds nothing and
			// gives an empty table.
			userRole = CurrentUser.getCurrentUser().getUserRole();
			switch(userRole) {
			case 16://游客
				itemList.add(new ItemMessage(1, "个人信息", true));
				break;
			case 17://导游人员
				itemList.add(new ItemMessage(1, "个人信息", true));
				itemList.add(new ItemMessage(2, "消息中心", true));
				itemList.add(new ItemMessage(3, "评价记录", true));
				itemList.add(new ItemMessage(4, "扣分记录", true));
				itemList.add(new ItemMessage(5, "检查记录", true));
				break;
			case 18://行政执法人员
				// Ids for this role start at 0 and skip 3; they must match the role 18 cases in
				// getView's click handler.
				itemList.add(new ItemMessage(0, "个人信息", true));
				itemList.add(new ItemMessage(1, "消息中心", true));
				itemList.add(new ItemMessage(2, "我的执法", true));
				itemList.add(new ItemMessage(4, "待办事项", true));
				itemList.add(new ItemMessage(5, "执法签到", true));
				break;
			case 19://旅游企业人员
				itemList.add(new ItemMessage(0, "待办事项", true));
				itemList.add(new ItemMessage(1, "消息中心", true));
				break;
			case 20://旅行社人员
				itemList.add(new ItemMessage(0, "旅行社信息", true));
				itemList.add(new ItemMessage(1, "我的消息", true));
				itemList.add(new ItemMessage(2, "我的评价", true));
				break;
			}
		}
	}
	
}
