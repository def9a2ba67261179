/*
 * Pages through the image URLs passed in the "image" extra, one zoomable TouchImageView per page.
 * Each page is inflated when the pager asks for it, loads its picture scaled to a square of the
 * screen width, and is removed again when destroyed. setPrimaryItem hands the visible image to the
 * pager through mCurrentView.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.LoadWebImage;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.view.ImageShowViewPager;
import com.pelraro.app.tgc.view.TouchImageView;

import java.util.ArrayList;

//大图查看：extra "image" 为图片地址列表，每页一张可缩放的图片
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_imageshow);
		final ArrayList<String> images = getIntent().getStringArrayListExtra("image");
		final ImageShowViewPager pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra yields zero pages, so instantiateItem never reads the null list.
				return images == null ? 0 : images.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View item = LayoutInflater.from(ImageActivity.this).inflate(R.layout.details_imageshow_item, container, false);
				TouchImageView image = (TouchImageView) item.findViewById(R.id.full_image);
				int width = GestureUtils.getScreenPix(ImageActivity.this).widthPixels;
				// The five-argument constructor does not start loading, so startLoad is called
				// here.
				new LoadWebImage(image, images.get(position), -1, width, width).startLoad();
				container.addView(item);
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// Runs each time the visible page changes, keeping the pager's mCurrentView on the
				// image now shown.
				pager.mCurrentView = (TouchImageView) ((View) object).findViewById(R.id.full_image);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
	}
}
