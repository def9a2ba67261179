/*
 * Lists information articles in three categories, each in its own pull-to-refresh scroll panel
 * with its own paging. The activity only hosts TabFragment. The fragment loads page 1 of every
 * category up front. Pulling from the start resets that category to page 1 and replaces its list,
 * while pulling from the end asks for the next page and appends it. Each row opens its article
 * page in WebActivity, titled with the category's tab text.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * 信息：新闻动态、政策法规、游客须知三个分类，各自分页加载
 */
public class InformationTabFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.getSupportFragmentManager();
		// Adds the fragment only when none is present, so a re-created activity keeps the one the
		// fragment manager restored instead of stacking a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, new TabFragment()).commit();
		}
	}

	@SuppressLint("HandlerLeak")
	public static class TabFragment extends Fragment {
		private Context mContext;
		private View currentRootView;
		/**
		 * Rows requested per page for every category.
		 */
		private int pageSize = 10;
		//分类：1新闻动态 2政策法规 3游客须知
		private final int[] tabIds = { R.id.info_news, R.id.info_regulations, R.id.info_tourist };
		/**
		 * tabIds, scrollIds, listIds, itemLayouts and pageNos are all indexed by category 0 to 2
		 * and must stay in the same order.
		 */
		private final int[] scrollIds = { R.id.infoNewsScroll, R.id.infoRegulationScroll, R.id.infoTouristScroll };
		private final int[] listIds = { R.id.tabNewsDetailList, R.id.tabRegulationList, R.id.tabTouristDetailList };
		private final int[] itemLayouts = { R.layout.information_item, R.layout.information_regulation_item, R.layout.information_item };
		/**
		 * Current page per category; page 1 replaces the list and higher pages append to it.
		 */
		private final int[] pageNos = { 1, 1, 1 };

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			currentRootView = inflater.inflate(R.layout.tab_activity_information, container, false);
			mContext = currentRootView.getContext();
			currentRootView.findViewById(R.id.backHome).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no logged-in user the back button closes this screen; otherwise it
					// opens HomeActivity.
					if (CurrentUser.getCurrentUser() == null) {
						getActivity().finish();
					} else {
						startActivity(new Intent(mContext, HomeActivity.class));
					}
				}
			});
			for (int i = 0; i < tabIds.length; i++) {
				final int category = i;
				currentRootView.findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCategory(category);
					}
				});
				final PullToRefreshScrollView pullView = (PullToRefreshScrollView) currentRootView.findViewById(scrollIds[i]);
				pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Pulling from the start resets to page 1; any other mode advances the
						// page first, so page 2 becomes 3 before the request goes out.
						if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							pageNos[category] = 1;
						} else {
							pageNos[category]++;
						}
						loadPage(category);
					}
				});
				loadPage(i);
			}
			showCategory(0);
			return currentRootView;
		}

		private void showCategory(int category) {
			for (int i = 0; i < tabIds.length; i++) {
				currentRootView.findViewById(scrollIds[i]).setVisibility(i == category ? View.VISIBLE : View.GONE);
				currentRootView.findViewById(tabIds[i]).setBackgroundResource(i == category ? R.color.color_white : R.color.color_lightgray);
			}
		}

		private void loadPage(final int category) {
			final PullToRefreshScrollView pullView = (PullToRefreshScrollView) currentRootView.findViewById(scrollIds[category]);
			final LinearLayout listLL = (LinearLayout) currentRootView.findViewById(listIds[category]);
			// A new handler per request captures this category's views, so replies for different
			// categories fill their own lists.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Ending the refresh first stops the spinner even when the reply turns out to
					// be an error.
					if (pullView.isRefreshing()) {
						pullView.onRefreshComplete();
					}
					try {
						if (msg.what != 1) throw new JSONException("调用app接口失败");
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if (!"success".equals(jsonObj.getString("result"))) {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							return;
						}
						JSONArray itemArr = jsonObj.getJSONArray("content");
						// pageNos is read when the reply arrives, not when the request was sent.
						if (pageNos[category] == 1) listLL.removeAllViews();
						for (int i = 0; i < itemArr.length(); i++) {
							listLL.addView(getView(itemArr.getJSONObject(i), category));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Server categories are 1-based, so index 0 goes out as "1".
			new CommonHandlerThread(handler, "getInformationPage", (category + 1) + "", pageNos[category] + "", pageSize + "").start();
		}

		private View getView(final JSONObject msg, final int category) throws JSONException {
			View view = LayoutInflater.from(mContext).inflate(itemLayouts[category], null);
			((TextView) view.findViewById(R.id.itemName)).setText(msg.getString("NewsTitle"));
			TextView itemTime = (TextView) view.findViewById(R.id.itemTime);
			if (itemTime != null) {
				// Only the text before the first space is shown, which drops a trailing time part
				// from the value.
				itemTime.setText("发布时间  " + msg.getString("NewsTime").split(" ")[0]);
			}
			view.setBackgroundResource(R.drawable.corners_all);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, WebActivity.class);
					// The web page title is the text of the category's tab.
					intent.putExtra("nameStr", ((TextView) currentRootView.findViewById(tabIds[category])).getText().toString());
					// The article address is built from the item's KeyId; optString gives an empty
					// id when the key is missing.
					intent.putExtra("linkStr", "http://portal.example/app/" + msg.optString("KeyId") + ".html");
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
