/*
 * Covers the personal information screen, its edit screen (a field change, mobile number checking,
 * and picking, cropping and uploading a photo) and the message centre with its web detail page.
 * myInformation logs in, opens the information screen from the mine menu and waits for its rows.
 * edit opens the edit screen from there, and row finds a table row by the start of its label. The
 * photo test replaces the media store with a stub provider and hands activity results back by hand
 * to step through the gallery, the crop and the upload.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.MessageEditActivity;
import com.pelraro.app.tgc.activity.MessageMineActivity;
import com.pelraro.app.tgc.activity.NewsCenterActivity;
import com.pelraro.app.tgc.activity.WebActivity;
import com.pelraro.app.tgc.util.pull.library.PullToRefreshScrollView;

public class MessagesTest extends AppTestBase {

	private MessageMineActivity myInformation(String account) throws Exception {
		login(account, "123456", HomeActivity.class);
		// menuItem supplies the intent for the mine tab's entry with this label, and the screen is
		// built directly from it.
		MessageMineActivity mine = Robolectric.buildActivity(MessageMineActivity.class, menuItem(2, "个人信息")).setup().get();
		// Rows are added after loading finishes, so returning earlier would give callers an empty
		// table.
		waitFor(() -> ((ViewGroup) mine.findViewById(R.id.rootLL)).getChildCount() > 0);
		return mine;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The row of a table whose label starts with this text. */
	private static View row(View root, String label) {
		TextView text = findText(root, label);
		// The label's parent view is taken as the row. A missing label gives null, which lets
		// callers test whether a row is present.
		return text == null ? null : (View) text.getParent();
	}

	@Test
	public void myInformationForTwoRoles() throws Exception {
		MessageMineActivity guide = myInformation("guide01");
		assertEquals("张导", text(guide, R.id.guideName));
		assertEquals("导游证号：D-1001", text(guide, R.id.guideNo));
		// The row's text ends with the number, after a label prefix.
		assertTrue(((TextView) row(guide.findViewById(R.id.rootLL), "手机号码").findViewById(R.id.itemText)).getText().toString().endsWith("13900000001"));
		assertTrue(((ImageView) row(guide.findViewById(R.id.rootLL), "二维码名片").findViewById(R.id.itemImage)).getDrawable() != null);
		MessageMineActivity officer = myInformation("officer01");
		assertEquals("李执法", text(officer, R.id.tipstaffName));
		// The trailing space is part of the expected text.
		assertEquals("性别：男 ", text(officer, R.id.tipstaffSex));
	}

	private MessageEditActivity edit(MessageMineActivity mine) {
		mine.findViewById(R.id.button1).performClick();
		return next(mine, MessageEditActivity.class);
	}

	@Test
	public void editedFieldIsShownBack() throws Exception {
		MessageEditActivity edit = edit(myInformation("guest01"));
		((EditText) row(edit.findViewById(R.id.rootLL), "邮箱").findViewById(R.id.itemEdit)).setText("guest-new@example.com");
		edit.findViewById(R.id.buttonOk).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", lastToast());
		// A freshly loaded information screen must show a label with the new address, which proves
		// the server stored the change.
		assertTrue(row(myInformation("guest01").findViewById(R.id.rootLL), "邮箱: guest-new@example.com") != null);
	}

	@Test
	public void badMobileNumberIsRefused() throws Exception {
		MessageEditActivity edit = edit(myInformation("guest01"));
		((EditText) row(edit.findViewById(R.id.rootLL), "手机号码").findViewById(R.id.itemEdit)).setText("12345");
		edit.findViewById(R.id.buttonOk).performClick();
		// The number is checked locally before any request, so the toast is read at once and the
		// screen stays open.
		assertEquals("请输入正确的手机号码", lastToast());
		assertTrue(!edit.isFinishing());
	}

	/** The device's media store: every image it is asked about is the given file. */
	private static void mediaStore(File file, Uri uri) {
		// Registered under the media authority, every query returns one row whose DATA column is
		// the temp file's path, and every insert returns the given uri.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { file.getPath() });
				return cursor;
			}
			public String getType(Uri u) { return "image/jpeg"; }
			public Uri insert(Uri u, ContentValues v) { return uri; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	@Test
	public void photoIsPickedCroppedAndUploaded() throws Throwable {
		File picked = File.createTempFile("gallery", ".jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		Uri uri = Uri.parse("content://media/external/images/media/7");
		mediaStore(picked, uri);
		// The supplier makes a new stream on each call, so the uri can be opened more than once.
		Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> (InputStream) new ByteArrayInputStream(new byte[] { 1, 2, 3 }));

		MessageEditActivity edit = edit(myInformation("guest01"));
		row(edit.findViewById(R.id.rootLL), "照片").findViewById(R.id.itemImage).performClick();
		// Item 0 of the chooser dialog takes the gallery route, which the GET_CONTENT action below
		// confirms.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returning the uri as the gallery's choice makes the edit screen start the crop.
		Shadows.shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

		// the crop screen writes its output where it is asked to and returns the picture
		Intent crop = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		// The started intent wraps the crop intent under EXTRA_INTENT, and the crop intent carries
		// the output uri.
		Intent cropIntent = crop.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] cropped = "cropped-photo".getBytes();
		// These bytes are later expected back from the photo URL, which shows the upload sends the
		// crop's output file rather than the returned bitmap.
		Files.write(new File(output.getPath()).toPath(), cropped);
		Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		// the upload that the crop starts fails; the button comes back and the crop is tried again
		offline(() -> {
			Shadows.shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
			waitFor(() -> "请检查网络连接".equals(lastToast()));
		});
		// After the failed upload the OK button is usable again.
		assertTrue(edit.findViewById(R.id.buttonOk).isEnabled());
		Shadows.shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// The same crop result is delivered again while online; the button becoming enabled again
		// marks the end of the upload.
		waitFor(() -> edit.findViewById(R.id.buttonOk).isEnabled());

		edit.findViewById(R.id.buttonOk).performClick();
		waitFor(() -> edit.isFinishing());
		MessageEditActivity again = edit(myInformation("guest01"));
		// The photo view's content description holds the URL of the uploaded photo.
		assertEquals(photoUrl("guest01"), row(again.findViewById(R.id.rootLL), "照片").findViewById(R.id.itemImage).getContentDescription());
		try (InputStream in = new URL(photoUrl("guest01")).openStream()) {
			assertArrayEquals(cropped, in.readAllBytes());
		}
	}

	private static String photoUrl(String account) {
		return "http://records.example/photos/" + account + ".jpg";
	}

	@Test
	public void messageCentrePagesAndOpensAnItem() throws Exception {
		login("guide01", "123456", HomeActivity.class);
		NewsCenterActivity news = Robolectric.buildActivity(NewsCenterActivity.class, menuItem(2, "消息中心")).setup().get();
		ViewGroup rootLL = (ViewGroup) news.findViewById(R.id.rootLL);
		// The first page is one group of 10 items and the pull adds a group of 4, so item 14 is on
		// the second page.
		waitFor(() -> rootLL.getChildCount() == 1);
		assertEquals(10, ((ViewGroup) rootLL.getChildAt(0)).getChildCount());
		NavigationTest.pullUpAtBottom((PullToRefreshScrollView) news.findViewById(R.id.pullView));
		waitFor(() -> rootLL.getChildCount() == 2);
		assertEquals(4, ((ViewGroup) rootLL.getChildAt(1)).getChildCount());
		clickText(rootLL, "通知14");
		Intent web = Shadows.shadowOf(news).getNextStartedActivity();
		assertEquals("http://portal.example/app/msg14.html", web.getStringExtra("linkStr"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("消息详情", text(page, R.id.webName));
		WebView view = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://portal.example/app/msg14.html", Shadows.shadowOf(view).getLastLoadedUrl());
		// links on the page: its own site stays in the view, another site opens in the browser
		assertTrue(Shadows.shadowOf(view).getJavascriptInterface("jsObj") == null);
		// A link to the page's own site is loaded into the same view.
		Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://portal.example/app/msg13.html");
		assertEquals("http://portal.example/app/msg13.html", Shadows.shadowOf(view).getLastLoadedUrl());
		Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.baidu.com/");
		// A link to another site leaves the last loaded URL unchanged and instead starts an
		// activity whose data is that link.
		assertEquals("http://portal.example/app/msg13.html", Shadows.shadowOf(view).getLastLoadedUrl());
		assertEquals(Uri.parse("http://www.baidu.com/"), Shadows.shadowOf(page).getNextStartedActivity().getData());
	}
}
