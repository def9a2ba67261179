package com.pelraro.app.tgc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

//可缩放的图片：未放大时翻页器可以翻页；放大后拖到左/右边缘才可翻页
public class TouchImageView extends ImageView {

	public boolean onLeftSide = false;
	public boolean onRightSide = false;
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean pagerCanScroll() {
		return scale <= 1f;
	}
}
