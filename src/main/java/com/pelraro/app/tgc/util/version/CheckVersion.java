/*
 * Checks the server for a newer app build and offers to install it. updateAppVersion runs the
 * getAppVersion call on a CommonHandlerThread, and its reply arrives on a Handler. If the reported
 * versionCode is higher than the installed one, a dialog offers the update. Accepting calls
 * download, which fetches the file through DownloadWebFile and hands it to the package installer.
 */
package com.pelraro.app.tgc.util.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.DownloadWebFile;

import java.io.File;

import org.json.JSONObject;

//版本更新检查：服务器上的版本比安装的新时，询问后下载安装包并打开安装
@SuppressLint("HandlerLeak")
public class CheckVersion {

	public static void updateAppVersion(final Context context, final boolean showLatest) {
		// Each Handler here binds to the calling thread's Looper, so updateAppVersion must be
		// called from a thread that has one, such as the main thread.
		new CommonHandlerThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// A what of 1 marks a successful call. msg.obj holds the JSON reply text,
					// whose result must be "success" with the version object under content;
					// otherwise the content text becomes the error.
					if (msg.what != 1) throw new Exception("调用app接口失败");
					JSONObject reply = new JSONObject(msg.obj.toString());
					if (!"success".equals(reply.getString("result"))) throw new Exception(reply.getString("content"));
					final JSONObject version = reply.getJSONObject("content");
					// Only versionCode decides: a server value of 12 against an installed 11
					// offers the update, and equal codes count as up to date. versionName and
					// notes are only displayed.
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					if (version.getInt("versionCode") > installed) {
						new AlertDialog.Builder(context).setTitle("发现新版本 " + version.getString("versionName"))
								.setMessage(version.optString("notes")).setNegativeButton("以后再说", null)
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										download(context, version.optString("url"));
									}
								}).show();
					} else if (showLatest) {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (showLatest) Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, "getAppVersion").start();
	}

	private static void download(final Context context, String url) {
		Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
		new DownloadWebFile(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// When what is 1, msg.obj is the downloaded File. The APK MIME type makes the
					// system open its installer, and NEW_TASK is needed because context may not be
					// an Activity.
					intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}).startDownload();
	}
}
