/*
 * Covers the first-run overlay on the main screen, Home tiles opening their tabs, paging in the
 * information tab, menus that differ by role, and logout. The package-level helpers pullUpAtBottom
 * and pull send a scroll and a down-move-up touch sequence so that a list loads its next page;
 * other tests in the package reuse them.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.InformationTabFragmentActivity;
import com.pelraro.app.tgc.activity.LoginActivity;
import com.pelraro.app.tgc.activity.MainActivity;
import com.pelraro.app.tgc.activity.MainTabActivity;
import com.pelraro.app.tgc.activity.MessageMineActivity;
import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.activity.TipstaffTodoActivity;
import com.pelraro.app.tgc.activity.UpdatePassActivity;
import com.pelraro.app.tgc.activity.WebActivity;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

public class NavigationTest extends AppTestBase {

	@Test
	public void guideOverlayStepsOnceThenGone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.mainRL1) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ydwz1).getVisibility());
		Button next = (Button) main.findViewById(R.id.button2);
		next.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.qrcodeRL1).getVisibility());
		// The overlay has three steps; on the last one the button text changes.
		next.performClick();
		assertEquals("完成", next.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.informationRL1).getVisibility());
		next.performClick();
		assertNull(main.findViewById(R.id.mainRL1));
		// After the final click the overlay is removed. A newly built main screen has none either,
		// so finishing the overlay is remembered between launches.
		assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainRL1));
	}

	/** Clicks a Home tile and returns the tab screen it opens, with the activity of its current tab. */
	private MainTabActivity openTab(HomeActivity home, int tileId, int expectedTab) {
		home.findViewById(tileId).performClick();
		MainTabActivity tabs = next(home, MainTabActivity.class);
		assertEquals(expectedTab, tabs.getTabHost().getCurrentTab());
		// The application must hold this tab activity as its main tab activity.
		assertTrue(tabs == ((MyApplication) tabs.getApplication()).getMainTabActivity());
		return tabs;
	}

	@Test
	public void homeTilesOpenTheirTabs() throws Exception {
		HomeActivity home = login("guide01", "123456", HomeActivity.class);
		// The tiles map to tabs 1, 2, 0 and 3. Each tab's content is checked by its class's simple
		// name.
		assertEquals("InformationTabFragmentActivity", tabContent(openTab(home, R.id.informationRL, 1)).getClass().getSimpleName());
		assertEquals("MineTabFragmentActivity", tabContent(openTab(home, R.id.loginRL, 2)).getClass().getSimpleName());
		assertEquals("SearchTabFragmentActivity", tabContent(openTab(home, R.id.qrcodeRL, 0)).getClass().getSimpleName());
		assertEquals("MoreTabFragmentActivity", tabContent(openTab(home, R.id.moreRL, 3)).getClass().getSimpleName());
	}

	/** Scrolls the list to its end, then pulls it up, as a user loads the next page. */
	static void pullUpAtBottom(PullToRefreshScrollView pullView) {
		// Scrolling to a very large y stops at the end of the content, so the pull starts at the
		// bottom.
		pullView.getRefreshableView().scrollTo(0, 100000);
		// Moving from y=300 to y=100 makes an upward drag of 200 pixels.
		pull(pullView, 300, 100);
	}

	static void pull(View view, float fromY, float toY) {
		// All three events share one down time, t, so they form one gesture. They are 10 ms apart,
		// all at x=10.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void informationTabPagesAndOpensAnItem() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.informationRL).performClick();
		InformationTabFragmentActivity info = next(main, InformationTabFragmentActivity.class);
		ViewGroup news = (ViewGroup) info.findViewById(R.id.tabNewsDetailList);
		// Both lists must have loaded: 10 news items and 2 regulations.
		waitFor(() -> news.getChildCount() == 10 && ((ViewGroup) info.findViewById(R.id.tabRegulationList)).getChildCount() == 2);
		assertEquals("新闻1", ((TextView) news.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
		pullUpAtBottom((PullToRefreshScrollView) info.findViewById(R.id.infoNewsScroll));
		// The pull adds 2 news items, making 12, so child 11 is the last one.
		waitFor(() -> news.getChildCount() == 12);
		news.getChildAt(11).performClick();
		Intent web = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://portal.example/app/info112.html", web.getStringExtra("linkStr"));
	}

	@Test
	public void mineAndMoreMenusFollowTheRole() throws Exception {
		login("officer01", "123456", HomeActivity.class);
		// For this role, the mine tab's entry opens the to-do screen and the more tab's entry
		// opens a web page by link.
		assertEquals(TipstaffTodoActivity.class.getName(), menuItem(2, "待办事项").getComponent().getClassName());
		assertEquals("http://portal.example/app/kfgz.html", menuItem(3, "扣分规则").getStringExtra("linkStr"));
		login("guest01", "123456", HomeActivity.class);
		assertEquals(MessageMineActivity.class.getName(), menuItem(2, "个人信息").getComponent().getClassName());
		assertEquals(UpdatePassActivity.class.getName(), menuItem(3, "修改密码").getComponent().getClassName());
	}

	@Test
	public void exitLogsOut() throws Exception {
		HomeActivity home = login("agency01", "123456", HomeActivity.class);
		// Auto-login is turned on first so that the test can check that exiting turns it off.
		MyApplication.getSharePreferenceUtil().setAutoLogin(true);
		MainTabActivity tabs = openTab(home, R.id.moreRL, 3);
		Activity more = tabContent(tabs);
		more.findViewById(R.id.buttonExit).performClick();
		assertNull(CurrentUser.getCurrentUser());
		assertTrue(!MyApplication.getSharePreferenceUtil().isAutoLogin());
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// Exiting also finishes the tab screen.
		assertTrue(tabs.isFinishing());
	}
}
