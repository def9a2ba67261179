/*
 * Exercises the record screens end to end under Robolectric. Each test logs in as one account and
 * opens a Mine tab item through mineItem, or follows the intent a click starts. It then waits for
 * the screen's asynchronous list to reach an exact row count and checks texts, toasts, result
 * intents or, in the manager test, the profile the web service returns afterwards. The two to-do
 * tests reopen their list at the end and expect zero rows. Counts and names in the asserts assume
 * the data each login account sees.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.pelraro.app.tgc.activity.AppealActivity;
import com.pelraro.app.tgc.activity.EvaluateRecordActivity;
import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.ManagerTodoActivity;
import com.pelraro.app.tgc.activity.MessagePersonHandleActivity;
import com.pelraro.app.tgc.activity.MessageSubmitHandleActivity;
import com.pelraro.app.tgc.activity.MineCheckRecordActivity;
import com.pelraro.app.tgc.activity.MineDeductRecordActivity;
import com.pelraro.app.tgc.activity.MyEvaluateActivity;
import com.pelraro.app.tgc.activity.TipstaffHandleActivity;
import com.pelraro.app.tgc.activity.TipstaffRecordActivity;
import com.pelraro.app.tgc.activity.TipstaffSearchActivity;
import com.pelraro.app.tgc.activity.TipstaffTodoActivity;
import com.pelraro.app.tgc.activity.WebActivity;

public class RecordsTest extends AppTestBase {

	/** Opens the Mine tab item of the logged-in user and waits for its list to load. */
	private <T extends Activity> T mineItem(String label, Class<T> type, int rows) throws Exception {
		T screen = Robolectric.buildActivity(type, menuItem(2, label)).setup().get();
		// The count must match exactly, so a list that loads one row more or one row less keeps
		// waitFor polling rather than passing early.
		waitFor(() -> rowCount(screen) == rows);
		return screen;
	}

	/** Rows in all the tables of the screen's list. */
	private static int rowCount(Activity screen) {
		ViewGroup rootLL = (ViewGroup) screen.findViewById(R.id.rootLL);
		int rows = 0;
		for (int i = 0; i < rootLL.getChildCount(); i++) {
			// A TableLayout child adds its own child count and any other child adds one, so two
			// tables of 2 and 1 rows plus one other view give 4.
			rows += rootLL.getChildAt(i) instanceof android.widget.TableLayout ? ((ViewGroup) rootLL.getChildAt(i)).getChildCount() : 1;
		}
		return rows;
	}

	private static String text(View root, int id) {
		// Fails with ClassCastException when the view is not a TextView and NullPointerException
		// when nothing under root has the id; the first match in depth-first order is read.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void evaluationsReceivedAndGiven() throws Exception {
		login("guide01", "123456", HomeActivity.class);
		EvaluateRecordActivity received = mineItem("评价记录", EvaluateRecordActivity.class, 1);
		// The good-review count is looked up in the whole window, but the reviewer's name only
		// inside rootLL, where the first row's field is found first.
		assertEquals("好评(1)", text(received.getWindow().getDecorView(), R.id.evaluateGood));
		assertEquals("阳光旅行社", text(received.findViewById(R.id.rootLL), R.id.evaluateUser));
		// Logging in again switches the account within the same test, so the second screen is
		// opened as the other account.
		login("agency01", "123456", HomeActivity.class);
		MyEvaluateActivity given = mineItem("我的评价", MyEvaluateActivity.class, 1);
		assertEquals("张导", text(given.findViewById(R.id.rootLL), R.id.evaluateUser));
	}

	@Test
	public void deductionNoticeAndAppeal() throws Exception {
		login("guide01", "123456", HomeActivity.class);
		MineDeductRecordActivity deducts = mineItem("扣分记录", MineDeductRecordActivity.class, 1);
		clickText(deducts.findViewById(R.id.rootLL), "西湖景区");
		WebActivity notice = next(deducts, WebActivity.class);
		assertTrue(Shadows.shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http://records.example/DYZX/app/kftzd.html?keyId=D1"));
		// the page's script calls jsObj.HtmlcallJava()
		Object bridge = Shadows.shadowOf((WebView) notice.findViewById(R.id.webView)).getJavascriptInterface("jsObj");
		java.lang.reflect.Method call = bridge.getClass().getMethod("HtmlcallJava");
		// The bridge object's class need not be public, and Method.invoke on a public method of a
		// non-public class throws IllegalAccessException unless access checks are turned off.
		call.setAccessible(true);
		call.invoke(bridge);
		AppealActivity appeal = next(notice, AppealActivity.class);
		type(appeal, R.id.appealText, "当时证件在包里");
		appeal.findViewById(R.id.buttonOk).performClick();
		// Polls until any toast has appeared, since it comes after performClick returns; the
		// latest toast must then be the service's confirmation.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("申诉已提交", lastToast());
	}

	@Test
	public void checkRecords() throws Exception {
		login("guide01", "123456", HomeActivity.class);
		MineCheckRecordActivity checks = mineItem("检查记录", MineCheckRecordActivity.class, 3);
		assertTrue(text(checks.findViewById(R.id.rootLL), R.id.deductBaseMsg).startsWith("检查人：  李执法"));
	}

	@Test
	public void officerRecordsAndToDoHandled() throws Exception {
		login("officer01", "123456", HomeActivity.class);
		mineItem("我的执法", TipstaffRecordActivity.class, 2);
		TipstaffTodoActivity todo = mineItem("待办事项", TipstaffTodoActivity.class, 1);
		assertEquals("王导", text(todo.findViewById(R.id.rootLL), R.id.teamUser));
		todo.findViewById(R.id.buttonOperate).performClick();
		// Built from the started intent with its own controller, so the test can destroy this
		// activity later and inspect its player.
		ActivityController<TipstaffHandleActivity> opened = Robolectric.buildActivity(TipstaffHandleActivity.class, Shadows.shadowOf(todo).getNextStartedActivity()).setup();
		TipstaffHandleActivity handle = opened.get();
		// of the two clips the server has one: it is shown, the other is reported missing
		waitFor(() -> visibleClips(handle.findViewById(R.id.rootLL)) == 1 && "资源不存在或已被删除".equals(lastToast()));
		clickText(handle.findViewById(R.id.rootLL), "扣分原因：擅自变更行程");
		assertEquals("扣分原因：擅自变更行程", next(handle, com.pelraro.app.tgc.activity.TextActivity.class).getIntent().getStringExtra("text"));
		type(handle, R.id.tipContent, "情况属实");
		handle.findViewById(R.id.buttonOk).performClick();
		waitFor(() -> handle.isFinishing());
		// leaving the screen lets go of its clip player
		MediaPlayer player = ReflectionHelpers.getField(handle, "mMediaPlayer");
		opened.destroy();
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
		mineItem("待办事项", TipstaffTodoActivity.class, 0);
	}

	/** Approves (1) or rejects (2) a manager's to-do about a person's information change of mobile number. */
	private void decide(ManagerTodoActivity todo, String applicant, String oldMobile, String newMobile, int radio) throws Exception {
		ViewGroup rootLL = (ViewGroup) todo.findViewById(R.id.rootLL);
		for (int i = 0; i < rootLL.getChildCount(); i++) {
			// Each child whose subtree holds the applicant's text has its buttonOperate clicked; a
			// matching child without that button throws NullPointerException.
			if (findText(rootLL.getChildAt(i), applicant) != null) rootLL.getChildAt(i).findViewById(R.id.buttonOperate).performClick();
		}
		MessagePersonHandleActivity person = next(todo, MessagePersonHandleActivity.class);
		// The profile rows arrive asynchronously, so the label search below would find nothing in
		// an empty rootLL.
		waitFor(() -> ((ViewGroup) person.findViewById(R.id.rootLL)).getChildCount() > 0);
		// The label's parent is the row holding both values: itemText with the new number and
		// itemTextClone with the old one.
		View mobile = (View) findText(person.findViewById(R.id.rootLL), "手机号码:").getParent();
		assertEquals("手机号码:" + newMobile, text(mobile, R.id.itemText));
		assertEquals("原手机号码:" + oldMobile, text(mobile, R.id.itemTextClone));
		person.findViewById(R.id.buttonOk).performClick();
		MessageSubmitHandleActivity submit = next(person, MessageSubmitHandleActivity.class);
		((RadioButton) submit.findViewById(radio)).setChecked(true);
		type(submit, R.id.tipContent, "已核实");
		submit.findViewById(R.id.buttonOk).performClick();
		waitFor(() -> submit.isFinishing());
	}

	/** Shown audio clip rows (tipstaff_voice) under the view. */
	private static int visibleClips(View root) {
		// A hidden or gone subtree counts as zero even if clip rows lie inside it.
		if (root.getVisibility() != View.VISIBLE) return 0;
		View label = root.findViewById(R.id.voiceImageText);
		// A view counts as one clip when voiceImageText is its direct child, and the search stops
		// there, so each row counts once: root, then a list, then a row with that label gives 1.
		if (label != null && label.getParent() == root) return 1;
		int clips = 0;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) clips += visibleClips(((ViewGroup) root).getChildAt(i));
		return clips;
	}

	@Test
	public void managerApprovesOneChangeAndRejectsAnother() throws Exception {
		login("manager01", "123456", HomeActivity.class);
		// The list shrinks from 2 to 1 to 0 as each decision is submitted, and mineItem checks the
		// count before each step.
		decide(mineItem("待办事项", ManagerTodoActivity.class, 2), "张导", "13900000001", "13911112222", R.id.radioButton1);
		decide(mineItem("待办事项", ManagerTodoActivity.class, 1), "王导", "13900000002", "13933334444", R.id.radioButton2);
		mineItem("待办事项", ManagerTodoActivity.class, 0);
		// Asks the web service directly, outside any screen, for each applicant's profile to see
		// which change was applied.
		String zhang = new com.pelraro.app.tgc.common.WebServiceHelper("getUserMsg", new String[] { "U1001", "1", "" }).loadMessage();
		assertTrue(zhang.contains("13911112222"));
		String wang = new com.pelraro.app.tgc.common.WebServiceHelper("getUserMsg", new String[] { "U1002", "1", "" }).loadMessage();
		assertTrue(wang.contains("13900000002") && !wang.contains("13933334444"));
	}

	@Test
	public void officerSearchRefusesOneself() throws Exception {
		login("officer01", "123456", HomeActivity.class);
		ActivityController<TipstaffSearchActivity> controller = Robolectric.buildActivity(TipstaffSearchActivity.class).setup();
		TipstaffSearchActivity search = controller.get();
		type(search, R.id.searchKey, "执法");
		search.findViewById(R.id.searchRl).performClick();
		waitFor(() -> rowCount(search) == 2);
		clickText(search.findViewById(R.id.rootLL), "李执法");
		// Choosing the logged-in officer is refused with a toast.
		assertEquals("请选择其他执法人员", lastToast());
		clickText(search.findViewById(R.id.rootLL), "王执法");
		// Another officer is accepted: the screen sets result code 2 and returns the chosen
		// officer as JSON under selectedTeam.
		assertEquals(2, Shadows.shadowOf(search).getResultCode());
		Intent result = Shadows.shadowOf(search).getResultIntent();
		assertEquals("U3002", new JSONObject(result.getStringExtra("selectedTeam")).getString("UserLogoKey"));
	}
}
