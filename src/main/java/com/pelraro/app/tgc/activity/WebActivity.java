/*
 * Shows a titled web page in a WebView, taking the title and link from the nameStr and linkStr
 * extras and falling back to defaults when either is empty. A link that is not http or https is
 * never loaded. A thin progress bar grows with WebChromeClient progress; a Timer task later fills
 * it and posts to mHandler, which applies the change and then collapses the bar on the main
 * thread. MyWebViewClient keeps same-host navigation inside the view and hands other links to
 * outside apps. When a keyId extra is present, pages can call HtmlcallJava through jsObj to open
 * AppealActivity.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.GestureUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends Activity {

	private Context mContext;
	private Intent mIntent;
	private Handler mHandler;

	// 返回按钮
	private RelativeLayout backLayout;
	private WebView webView;
	private RelativeLayout webProgress;
	private RelativeLayout.LayoutParams webProgressLP;
	private TextView webName;

	/**
	 * Defaults used when the intent has no usable name or link. The extras overwrite them, and
	 * empty values are reset below.
	 */
	private String nameStr = "详细信息";
	private String linkStr = "http://www.baidu.com";
	private Timer timer = new Timer();
	private int screenWidth;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mContext = this;

		// 返回按钮
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		screenWidth = GestureUtils.getScreenPix(mContext).widthPixels;

		webProgress = (RelativeLayout) findViewById(R.id.webProgress);
		webName = (TextView) findViewById(R.id.webName);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLightTouchEnabled(true);// 进行触屏的交互
		webView.requestFocus();
		webView.requestFocusFromTouch();

		// 传递参数
		mIntent = getIntent();
		if (mIntent != null) {
			nameStr = mIntent.getStringExtra("nameStr");
			linkStr = mIntent.getStringExtra("linkStr");

			if (CommonUtil.objectIsNull(nameStr)) {
				nameStr = "详细信息";
			}
			if (CommonUtil.objectIsNull(linkStr)) {
				linkStr = "http://www.baidu.com";
			}
		}

		// A link without an http or https prefix only gets a toast here; the load further down is
		// skipped, so the view stays blank.
		if (!linkStr.startsWith("http://") && !linkStr.startsWith("https://")) {
			Toast.makeText(mContext, "链接地址无效", Toast.LENGTH_LONG).show();
		}

		// 加载进度条
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// what 1 only reapplies the current params; what 2 also sets the height to 0,
				// which is what hides the bar.
				if (msg.what == 2) { // 当隐藏时设置进度条高度为0才能保证隐藏
					webProgressLP.height = 0;
				}
				webProgress.setLayoutParams(webProgressLP); // 更新进度条状态
			}
		};

		// This is the view's own params object, so later width and height changes all act on it
		// and take effect each time setLayoutParams is called again.
		webProgressLP = ((RelativeLayout.LayoutParams) webProgress
				.getLayoutParams());
		System.out.println("linkStr>>" + linkStr);
		// Width starts at 0, so the bar is empty until progress is reported.
		webProgressLP.width = 0;

		webProgress.setLayoutParams(webProgressLP);

		webName.setText(nameStr);
		// Only the deduction notice, opened with its keyId, calls back into the app.
		if (getIntent().hasExtra("keyId")) webView.addJavascriptInterface(getHtmlObject(), "jsObj");
		if (linkStr.startsWith("http://") || linkStr.startsWith("https://")) {
			// The interface is registered before this load, so the first page can already reach
			// jsObj.
			webView.loadUrl(linkStr);
		}
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100, a timer task fills and then hides the bar one second later. Below 100
				// the width is proportional: 40% on a 1080-pixel screen gives 1080 * 40 / 100 =
				// 432 pixels.
				if (newProgress == 100) {
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// This runs on the Timer thread, so it only changes the params and
							// leaves the view update to mHandler on the main thread. Message 2
							// arrives one second after message 1.
							webProgressLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
							mHandler.sendEmptyMessage(1);
							mHandler.sendEmptyMessageDelayed(2, 1000); // 延迟一段时间再隐藏进度条
						}
					}, 1000);
				} else {
					webProgressLP.width = screenWidth * newProgress / 100;
					webProgress.setLayoutParams(webProgressLP); // 更新宽度
				}

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Toast.makeText(
						mContext,
						CommonUtil.objectIsNotNull(message) ? message : "加载失败",
						Toast.LENGTH_LONG).show();
				// Confirming the result lets the page's script continue, and returning true
				// suppresses the default alert dialog in favour of the toast.
				result.confirm();
				return true;
			}
		});
	}

	private Object getHtmlObject() {
		Object insertObj = new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void HtmlcallJava() {
				Intent intent = new Intent(mContext, AppealActivity.class);
				// keyId is read from the launching intent at call time; the interface is only
				// added when that extra exists.
				intent.putExtra("deductKeyId", getIntent().getExtras()
						.get("keyId").toString());
				startActivity(intent);
			}
		};
		return insertObj;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back walks the WebView history first and is consumed; only when there is no history
			// does it close the activity.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
			break;
		}
		// false is returned for every other key and after finish, so no key is marked handled
		// here.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling discards timer tasks that have not run yet, so they cannot post to mHandler
		// afterwards.
		timer.cancel();
		super.onDestroy();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 支持多级页面 on the link's own host; other sites open in the browser, away from jsObj
			String host = Uri.parse(linkStr).getHost();
			// For example, a link to another path on linkStr's host loads here, while a link to a
			// different host, or one with no host, goes to ACTION_VIEW. Returning true in both
			// cases stops the WebView from loading the url itself.
			if (host != null && host.equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page restores the 5dp height that an earlier hide set to 0, and restarts
			// the bar from empty.
			webProgressLP.height = GestureUtils.dip2px(mContext, 5); // 5dp高
			webProgressLP.width = 0;
			webProgress.setLayoutParams(webProgressLP);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// This task is scheduled in addition to the one from onProgressChanged, so the
			// fill-and-hide sequence can run twice for one page; both runs end with the height at
			// 0.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					webProgressLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					mHandler.sendEmptyMessage(1);
					mHandler.sendEmptyMessageDelayed(2, 1000); // 延迟一段时间再隐藏进度条
				}
			}, 1000);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Load errors appear as a toast with the WebView's description, or with a fallback
			// text when the description is empty.
			Toast.makeText(
					mContext,
					CommonUtil.objectIsNotNull(description) ? description
							: "加载失败", Toast.LENGTH_SHORT).show();
		}

	}
}
