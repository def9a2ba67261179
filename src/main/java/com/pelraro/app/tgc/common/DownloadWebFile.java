/*
 * Downloads a URL into a new temp file on a background thread and always sends exactly one message
 * to the handler, whatever the outcome.
 */
package com.pelraro.app.tgc.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

//后台下载网络文件：what=1 obj为本地File；what=-1 文件不存在；what=0 下载失败
public class DownloadWebFile {

	private String url;
	private Handler handler;

	public DownloadWebFile(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try (InputStream in = new URL(url).openStream()) {
					// The temp name ends with the URL's last path segment; for example, a URL
					// ending in "/report.pdf" gives a name like "download123_report.pdf".
					String name = url.substring(url.lastIndexOf('/') + 1);
					File file = File.createTempFile("download", "_" + name);
					// REPLACE_EXISTING is required because createTempFile has already created the
					// empty file.
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					msg.what = 1;
					msg.obj = file;
				} catch (FileNotFoundException e) {
					// URL streams report a missing resource, such as an HTTP 404, as
					// FileNotFoundException, which is kept apart from other failures here.
					msg.what = -1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
