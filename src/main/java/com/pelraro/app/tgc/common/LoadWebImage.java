/*
 * Fetches an image URL on a worker thread, decodes it, scales it to width by height and sets it on
 * the ImageView through a main-looper handler. The view's text direction doubles as a loaded flag:
 * the constructor sets LTR, and only a successful load switches it to FIRST_STRONG, whose value is
 * 1. Only the seven-argument constructor starts loading by itself; the others need startLoad.
 */
package com.pelraro.app.tgc.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

//后台加载网络图片；加载完成后textDirection置为1，调用方据此判断图片已加载
public class LoadWebImage {

	private ImageView imageView;
	private String url;
	private int width;
	private int height;

	public LoadWebImage(ImageView imageView, String url, int defaultImage, int width, int height) {
		this.imageView = imageView;
		this.url = url;
		this.width = width;
		this.height = height;
		imageView.setTextDirection(View.TEXT_DIRECTION_LTR);
		if (defaultImage != -1) imageView.setImageResource(defaultImage);
	}

	/**
	 * The Resources argument is accepted but not used, and this form does not start loading.
	 */
	public LoadWebImage(ImageView imageView, String url, int defaultImage, int width, int height, Resources resources) {
		this(imageView, url, defaultImage, width, height);
	}

	public LoadWebImage(ImageView imageView, String url, int defaultImage, int width, int height, Context context, Resources resources) {
		this(imageView, url, defaultImage, width, height);
		startLoad();
	}

	public void startLoad() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// An undecodable stream leaves the placeholder and the LTR flag untouched.
					if (bitmap == null) return;
					final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(scaled);
							imageView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
						}
					});
				} catch (Exception e) {
					// Failures are only printed; the view keeps its default image and its
					// not-loaded flag.
					System.out.println("图片加载失败：" + url);
				}
			}
		}.start();
	}
}
