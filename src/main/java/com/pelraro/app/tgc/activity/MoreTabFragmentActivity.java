/*
 * Builds the app's "more" screen: a FragmentActivity hosting one TabFragment that lays out menu
 * rows from the signed-in user's role. On view creation the fragment reads the role, fills
 * itemList, groups the items by group id in ascending order, and adds one rounded TableLayout per
 * group to mainContent. Each row's click handler switches on the same stored role and the row's
 * item id to open a settings, password, feedback or web page, and item id -1 always runs the
 * version check. The exit button clears the stored login state, opens the login screen and
 * finishes the main tab activity held by MyApplication.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.MyWebSocketClient;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.SharePreferenceUtil;
import com.pelraro.app.tgc.util.version.CheckVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class MoreTabFragmentActivity extends FragmentActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the content container is empty; after a recreation the
		// fragment manager restores the earlier fragment, so adding it unconditionally would stack
		// a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			TabFragment tabFragment = new TabFragment();
			fm.beginTransaction().add(android.R.id.content, tabFragment)
					.commit();
		}
	}

	@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
	public static class TabFragment extends Fragment {
		private View currentRootView;
		private ImageView backHome;
		private Button buttonExit;
		Context mContext;
		MyApplication application;
		SharePreferenceUtil sharePreferenceUtil;
		private LinearLayout.LayoutParams layoutParams;

		private LinearLayout mainContent;
		// Filled by loadUserItems and read by initItemGroup during onCreateView; the order of
		// items within each group becomes the order of rows in its table.
		private ArrayList<ItemMessage> itemList = new ArrayList<ItemMessage>();
		// Set in loadUserItems and read again by every row's click listener, so the rows shown and
		// the page each row opens come from the same role value.
		int userRole;

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		// 加载View
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view to the
			// container itself.
			currentRootView = inflater.inflate(R.layout.tab_activity_more,
					container, false);
			mContext = currentRootView.getContext();
			application = (MyApplication) mContext.getApplicationContext();
			sharePreferenceUtil = MyApplication.getSharePreferenceUtil();
			backHome = (ImageView) currentRootView.findViewById(R.id.backHome);
			backHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, HomeActivity.class));
				}
			});
			buttonExit = (Button) currentRootView.findViewById(R.id.buttonExit);
			buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清理登录信息
					CurrentUser.clear();
					// Switching off auto login and nulling the stored logo and password means the
					// login screen will not sign the user back in.
					sharePreferenceUtil.setAutoLogin(false);
					sharePreferenceUtil.setUserLogo(null);
					sharePreferenceUtil.setUsePass(null);
					MyWebSocketClient.clearInstance();
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					// The main tab activity is finished through the application's reference and
					// that reference is cleared, so later exits skip this step instead of
					// finishing it again.
					if(application.getMainTabActivity()!=null){
						application.getMainTabActivity().finish();
						application.setMainTabActivity(null);
					}
				}
			});

			mainContent = (LinearLayout) currentRootView
					.findViewById(R.id.mainContent);
			// Clears any rows already in mainContent so the tables below are the only content.
			mainContent.removeAllViews();

			// layoutParams处理
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 10-pixel top and bottom margins are shared by every table, giving each group a
			// 20-pixel gap from the next one.
			layoutParams.bottomMargin = 10;
			layoutParams.topMargin = 10;

			// 配置各item
			this.loadUserItems();
			// The role items and the update item must be loaded first, because grouping and table
			// building read itemList as it stands.
			ArrayList<ArrayList<ItemMessage>> arrList = initItemGroup(itemList);
			for (ArrayList<ItemMessage> tempList : arrList) {
				showTable(tempList);
			}

			return currentRootView;
		}

		/**
		 * 按GroupId对Item进行分组
		 */
		private ArrayList<ArrayList<ItemMessage>> initItemGroup(
				ArrayList<ItemMessage> itemTempList) {
			// Collects items into one list per group id, keeping their itemList order; a new list
			// is created only the first time a group id is seen.
			ArrayList<ArrayList<ItemMessage>> arrList = new ArrayList<ArrayList<ItemMessage>>();
			HashMap<Integer, ArrayList<ItemMessage>> arrMap = new HashMap<Integer, ArrayList<ItemMessage>>();
			for (ItemMessage im : itemTempList) {
				ArrayList<ItemMessage> tempList = arrMap.get(im.getGrouId());
				if (tempList == null) {
					tempList = new ArrayList<ItemMessage>();
				}
				tempList.add(im);
				arrMap.put(im.getGrouId(), tempList);
			}

			// 对Key按升序进行排序
			Set<Integer> keys = arrMap.keySet();
			// HashMap key order is not defined, so the keys are copied into an int array and
			// sorted. For roles 17 to 19 this yields group 0 with the rules item, then group 1
			// with settings, feedback and update.
			int[] groups = new int[keys.size()];
			int i = 0;
			for (int temp : keys) {
				groups[i] = temp;
				i++;
			}
			Arrays.sort(groups);
			for (int tempGroupId : groups) {
				arrList.add(arrMap.get(tempGroupId));
			}

			return arrList;
		}

		// 显示TableLayout
		public void showTable(ArrayList<ItemMessage> itemArr) {
			// The shared layoutParams supply the vertical margins around each table.
			mainContent.addView(getTable(itemArr), layoutParams);
		}

		// 生成TableLayout
		public TableLayout getTable(ArrayList<ItemMessage> itemArr) {
			// TableLayout
			TableLayout tableLayout = new TableLayout(mContext);
			tableLayout.setLayoutParams(layoutParams);
			tableLayout.setStretchAllColumns(true);// 每列拉伸以填充空间
			tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
			// The 1-pixel padding shows the frame background around the rows; the row width below
			// subtracts these 2 pixels.
			tableLayout.setPadding(1, 1, 1, 1);
			// 获取元素个数
			int len = itemArr.size();
			// Each item goes into its own TableRow, and its index and the table's size are passed
			// on so getView can choose rounded corners.
			for (int i = 0; i < len; i++) {
				TableRow tableRow = new TableRow(mContext);
				View view = getView(itemArr.get(i), i, len);
				tableRow.addView(view);
				tableLayout.addView(tableRow);
			}
			return tableLayout;
		}

		// 获取每个item
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(final ItemMessage msg, int current_Id,
				int totle_Num) {
			// linearLayout
			LinearLayout linearLayout = new LinearLayout(mContext);
			// The separator and the row are both screen width minus 20 dp minus 2 pixels, so they
			// line up inside the padded table; the separator is 1 pixel high.
			LinearLayout.LayoutParams lineParams;
			// 分隔线
			lineParams = new LinearLayout.LayoutParams(
					GestureUtils.getScreenPix(mContext).widthPixels
							- GestureUtils.dip2px(mContext, 20) - 2, 1);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			View line = new View(mContext);
			lineParams.gravity = Gravity.CENTER_HORIZONTAL;
			line.setLayoutParams(lineParams);
			line.setBackgroundColor(getResources().getColor(R.color.color_frame));

			// item
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.common_item, null);
			TextView itemName = (TextView) view.findViewById(R.id.itemName);
			ImageView itemImage = (ImageView) view
					.findViewById(R.id.itemImage);

			itemName.setText(msg.getItemName());
			// GONE rather than INVISIBLE lets the row take back the icon's space; the update item
			// is built with its icon hidden.
			if (msg.isImageVisable()) {
				itemImage.setVisibility(View.VISIBLE);
			} else {
				itemImage.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The outer switch on role must match the item ids loadUserItems creates for
					// that role; an id with no matching case opens nothing.
					switch (userRole) {
					case 16:
						 switch(msg.getItemId()){
				             case 0:
				            	 intent.setClass(mContext, UpdatePassActivity.class);
				            	 startActivity(intent);
				                 break;
				             case 1://反馈
				            	 intent.setClass(mContext, FeedbackActivity.class);
				            	 startActivity(intent);
				            	 break;
				         }
						break;
					case 17:
					case 18:
					case 19:
						 switch(msg.getItemId()){
				             case 0:
				            	 intent.setClass(mContext, SettingActivity.class);
				            	 startActivity(intent);
				                 break;
				             case 1://扣分规则
				            	 intent.setClass(mContext, WebActivity.class);
				            	 intent.putExtra("nameStr", "扣分规则");
				            	 intent.putExtra("linkStr", "http://portal.example/app/kfgz.html");
				            	 startActivity(intent);
				            	 break;
				             case 2://反馈
				            	 intent.setClass(mContext, FeedbackActivity.class);
				            	 startActivity(intent);
				            	 break;
				         }
						break;
					case 20:
						 switch(msg.getItemId()){
				             case 0:
				            	 intent.setClass(mContext, SettingActivity.class);
				            	 startActivity(intent);
				                 break;
				             case 1://反馈
				            	 intent.setClass(mContext, FeedbackActivity.class);
				            	 startActivity(intent);
				            	 break;
				         }
						break;
					default:
						break;
					}
					// Checked after the role switch, so the update row works for every role,
					// including roles with no case above.
					if (msg.getItemId() == -1) {
						CheckVersion.updateAppVersion(mContext, true);
					}
				}
			});
			LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
					GestureUtils.getScreenPix(mContext).widthPixels
							- GestureUtils.dip2px(mContext, 20) - 2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			view.setLayoutParams(tempLayoutParams);
			// Focusable and clickable let the inflated row take the click handler set above.
			view.setFocusable(true);
			view.setClickable(true);
			// view背景处理
			if (totle_Num == 1)// 总数为1
			{
				// Backgrounds follow the row's place in its table: with three rows, index 0 gets
				// the top corners and no separator, index 1 the middle, and index 2 the bottom
				// corners with a separator above it.
				line.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.corners_all);
			} else {
				if (current_Id == 0) {
					line.setVisibility(View.GONE);
					view.setBackgroundResource(R.drawable.corners_top);
				} else if (current_Id == totle_Num - 1) {
					view.setBackgroundResource(R.drawable.corners_bottom);
				} else {
					view.setBackgroundResource(R.drawable.corners_middle);
				}
			}

			// The separator is added before the row so it sits above it, drawing a line between
			// neighbouring rows.
			linearLayout.addView(line);
			linearLayout.addView(view);

			return linearLayout;
		}

		// 配置Item
		private void loadUserItems() {
			// Dereferences the current user directly, so a signed-in user must be set before this
			// view is created. The version row is appended after the switch, so every role,
			// including unknown ones, gets it in group 1.
			userRole = CurrentUser.getCurrentUser().getUserRole();
			switch (userRole) {
			case 16:
				itemList.add(new ItemMessage(0, 1, "修改密码", true));
				itemList.add(new ItemMessage(1, 1, "意见反馈", true));
				break;
			case 17:
			case 18:
			case 19:
				itemList.add(new ItemMessage(0, 1, "系统设置", true));
				// The rules row alone is placed in group 0, so it sorts into its own table shown
				// above the group 1 table.
				itemList.add(new ItemMessage(1, 0, "扣分规则", true));
				itemList.add(new ItemMessage(2, 1, "意见反馈", true));
				break;
			case 20:
				itemList.add(new ItemMessage(0, 1, "系统设置", true));
				itemList.add(new ItemMessage(1, 1, "意见反馈", true));
				break;
			default:
				break;
			}
			// 版本信息
			itemList.add(new ItemMessage(-1, 1, "更新版本", false));
		}

		// 自定义内部类ItemMessage
		class ItemMessage {
			/**
			 * Item id is the key the click handler switches on, and -1 is kept for the version
			 * row; group id picks the table the row joins.
			 */
			private int itemId;// itemId
			private int grouId;// 分组Id
			private String itemName;// item显示信息
			private boolean imageVisable = true;// 是否显示item图标

			/**
			 * Leaves both ids 0, the name null and the icon visible.
			 */
			public ItemMessage() {

			}

			public ItemMessage(int itemId, int grouId, String itemName,
					boolean imageVisable) {
				this.itemId = itemId;
				this.grouId = grouId;
				this.itemName = itemName;
				this.imageVisable = imageVisable;
			}

			public int getGrouId() {
				return grouId;
			}

			public void setGrouId(int grouId) {
				this.grouId = grouId;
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
	}
}
