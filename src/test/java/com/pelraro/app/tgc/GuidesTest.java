/*
 * Drives guide search, the guide detail page, evaluations, QR scanning and the image and text
 * viewers through Robolectric-built activities. Each test acts on an activity's views, takes the
 * activity it launched with next(...), and uses waitFor(...) to poll for results that arrive after
 * background loading. The search test also checks paging: the first page is one group of 10 rows,
 * a pull-up that fails while offline leaves the page position alone, and the next pull adds a
 * second group of 2 rows. The scan test hands a frame holding a generated QR code to the capture
 * screen's camera and follows the guide id through to the guide page.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import com.pelraro.app.tgc.activity.GuideMsgActivity;
import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.ImageActivity;
import com.pelraro.app.tgc.activity.MainActivity;
import com.pelraro.app.tgc.activity.MainTabActivity;
import com.pelraro.app.tgc.activity.ScanResultActivity;
import com.pelraro.app.tgc.activity.SearchGuideResultActivity;
import com.pelraro.app.tgc.activity.SubmitEvaluateActivity;
import com.pelraro.app.tgc.activity.TextActivity;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;
import com.pelraro.app.tgc.util.qrcode.zxing.activity.CaptureActivity;
import com.pelraro.app.tgc.view.ImageShowViewPager;

public class GuidesTest extends AppTestBase {

	@Test
	public void searchPageOpenEvaluateAndSeeIt() throws Throwable {
		HomeActivity home = login("agency01", "123456", HomeActivity.class);
		type(home, R.id.searchKey, "导");
		home.findViewById(R.id.searchRl).performClick();
		SearchGuideResultActivity result = next(home, SearchGuideResultActivity.class);
		ViewGroup rootLL = (ViewGroup) result.findViewById(R.id.rootLL);
		// Results are added as one child group per loaded page, so a count of 1 means the first
		// page has arrived.
		waitFor(() -> rootLL.getChildCount() == 1);
		assertEquals(10, ((ViewGroup) rootLL.getChildAt(0)).getChildCount());
		// a pull that fails leaves the next pull on the same page
		offline(() -> {
			NavigationTest.pullUpAtBottom((PullToRefreshScrollView) result.findViewById(R.id.pullView));
			waitFor(() -> "请检查网络连接".equals(lastToast()));
		});
		// The same pull, repeated after the offline block, must bring in the second page, which
		// proves the failed pull did not advance the page index.
		NavigationTest.pullUpAtBottom((PullToRefreshScrollView) result.findViewById(R.id.pullView));
		waitFor(() -> rootLL.getChildCount() == 2);
		assertEquals(2, ((ViewGroup) rootLL.getChildAt(1)).getChildCount());

		clickText(rootLL, "张导");
		GuideMsgActivity guide = next(result, GuideMsgActivity.class);
		ViewGroup base = (ViewGroup) guide.findViewById(R.id.baseLinear);
		// The base block fills in after the guide loads, so the test waits for its four children
		// before reading the guide number.
		waitFor(() -> base.getChildCount() == 4);
		assertEquals("导游证号：D-1001", ((TextView) guide.findViewById(R.id.guideNo)).getText().toString());
		guide.findViewById(R.id.evaluateRecord).performClick();
		SubmitEvaluateActivity submit = next(guide, SubmitEvaluateActivity.class);
		((RadioButton) submit.findViewById(R.id.badRadioButton)).setChecked(true);
		type(submit, R.id.feedText, "迟到半小时");
		submit.findViewById(R.id.buttonOk).performClick();
		// The screen finishes only after the submit, so waiting here ensures the evaluation is
		// stored before the guide page is opened again.
		waitFor(() -> submit.isFinishing());

		// A fresh GuideMsgActivity is built from the guide id and role extras, so the evaluation
		// list is loaded again and the new evaluation must appear first.
		GuideMsgActivity again = Robolectric.buildActivity(GuideMsgActivity.class, new Intent().putExtra("guideId", "U1001").putExtra("guideRole", "1")).setup().get();
		ViewGroup evaluations = (ViewGroup) again.findViewById(R.id.topContent);
		waitFor(() -> evaluations.getChildCount() == 2);
		assertEquals("迟到半小时", ((TextView) evaluations.getChildAt(0).findViewById(R.id.evaluateContent)).getText().toString());
		assertEquals("差评", ((TextView) evaluations.getChildAt(0).findViewById(R.id.evaluateResult)).getText().toString());
	}

	@Test
	public void emptyKeywordShowsTheHint() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.searchRl).performClick();
		// With the keyword field left empty the hint toast appears at once, so no waiting is
		// needed.
		assertEquals("请输入导游姓名或导游证号", lastToast());
	}

	@Test
	public void scanTabSearchesByKeyword() throws Exception {
		// Tab index 0 is the scan and search tab, and tabContent returns the activity shown inside
		// it.
		Activity scanTab = tabContent(Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("currentSelectedTab", 0)).setup().get());
		scanTab.findViewById(R.id.searchButton).performClick();
		assertEquals("请输入导游姓名或导游证号", lastToast());
		type(scanTab, R.id.searchText, "张导");
		scanTab.findViewById(R.id.searchButton).performClick();
		// The typed keyword reaches the result screen as the keyWord extra.
		assertEquals("张导", next(scanTab, SearchGuideResultActivity.class).getIntent().getStringExtra("keyWord"));
	}

	@Test
	public void scannedGuideCardOpensTheGuide() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.qrcodeRL).performClick();
		CaptureActivity capture = next(main, CaptureActivity.class);
		// The capture screen's private camera field is read so that a preview frame can be
		// delivered through its Robolectric shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn as a square with the shorter preview side, so it fits in the frame; a
		// 640x480 preview gives a 480x480 code in the top-left corner.
		int side = Math.min(size.width, size.height);
		BitMatrix qr = new QRCodeWriter().encode("http://guide-card.example/DYZXWEBAPP/dy?guideId=U1001", BarcodeFormat.QR_CODE, side, side);
		// A YUV 4:2:0 frame has width*height luminance bytes followed by half as many chroma
		// bytes, so a 640x480 frame has 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A value of 128 leaves the chroma bytes neutral, and the luminance plane is overwritten
		// in the loop below.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// A set module becomes black (0) and everything else becomes white (255),
				// including the area outside the square.
				frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
			}
		}
		Shadows.shadowOf(camera).invokePreviewCallback(frame);
		// The frame must be decoded inside the preview callback, so the capture screen is already
		// finishing when that call returns.
		assertTrue(capture.isFinishing());
		ScanResultActivity scan = next(capture, ScanResultActivity.class);
		// The result screen must forward to the guide page, taking the guideId from the query
		// parameter of the scanned URL.
		Intent guide = Shadows.shadowOf(scan).getNextStartedActivity();
		assertEquals(GuideMsgActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("U1001", guide.getStringExtra("guideId"));
	}

	@Test
	public void imageAndTextViewers() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("http://records.example/photos/guide.png");
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, new Intent().putStringArrayListExtra("image", urls)).setup().get();
		ImageShowViewPager pager = (ImageShowViewPager) image.findViewById(R.id.image_pager);
		assertEquals(1, pager.getAdapter().getCount());
		// The image loads in the background, so the test waits until the pager's current view
		// holds a drawable.
		waitFor(() -> pager.mCurrentView != null && pager.mCurrentView.getTextDirection() == 1 && pager.mCurrentView.getDrawable() != null);

		TextActivity text = Robolectric.buildActivity(TextActivity.class, new Intent().putExtra("text", "处理意见：同意")).setup().get();
		assertEquals("处理意见：同意", ((TextView) text.findViewById(R.id.textView)).getText().toString());
	}
}
