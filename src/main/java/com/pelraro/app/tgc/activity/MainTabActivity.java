/*
 * Hosts the four main screens in a TabHost, each tab launching its activity behind an inflated
 * icon-and-title indicator. onCreate registers this activity with the application object and opens
 * the tab given by the "currentSelectedTab" extra, or 0 when it is absent. The indicators are
 * recoloured on every tab change.
 */
package com.pelraro.app.tgc.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelraro.app.tgc.R;

//主界面的四个选项卡：0扫一扫 1信息 2我的 3更多
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {

	/**
	 * tabClasses, tabTitles and tabImages are parallel, so tab i uses entry i of each, and the
	 * titles also serve as tab tags.
	 */
	private static final Class<?>[] tabClasses = { SearchTabFragmentActivity.class, InformationTabFragmentActivity.class,
			MineTabFragmentActivity.class, MoreTabFragmentActivity.class };
	private static final String[] tabTitles = { "扫一扫", "信息", "我的", "更多" };
	private static final int[] tabImages = { R.drawable.search_tab, R.drawable.information_tab, R.drawable.mine_tab, R.drawable.more_tab };
	private View[] indicators = new View[tabClasses.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		((MyApplication) getApplication()).setMainTabActivity(this);

		TabHost tabHost = getTabHost();
		for (int i = 0; i < tabClasses.length; i++) {
			indicators[i] = LayoutInflater.from(this).inflate(R.layout.tab_common, null);
			((ImageView) indicators[i].findViewById(R.id.tab_image)).setImageResource(tabImages[i]);
			((TextView) indicators[i].findViewById(R.id.tab_title)).setText(tabTitles[i]);
			tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(indicators[i]).setContent(new Intent(this, tabClasses[i])));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showSelected();
			}
		});
		tabHost.setCurrentTab(getIntent().getIntExtra("currentSelectedTab", 0));
		// Also called directly because TabHost does not report a change when the start tab is
		// already current, as with tab 0.
		showSelected();
	}

	//选中的选项卡换底色
	private void showSelected() {
		for (int i = 0; i < tabClasses.length; i++) {
			// The selected state is set alongside the background so state-based drawables inside
			// the indicator can follow the current tab.
			indicators[i].setBackgroundResource(i == getTabHost().getCurrentTab() ? R.color.color_tab_bg_selected : R.color.color_tab_bg_unselected);
			indicators[i].setSelected(i == getTabHost().getCurrentTab());
		}
	}
}
