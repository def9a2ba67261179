/*
 * An ImageView that pinch-zooms between 1x and 4x and pans sideways with one finger, exposing
 * flags a pager can read to decide whether a swipe should turn the page. Zoom and pan change only
 * the view's scale and translation, not the image matrix. moveBy keeps the translation within
 * bounds and updates the edge flags after every change.
 */
package com.pelraro.app.tgc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

//可缩放的图片：未放大时翻页器可以翻页；放大后拖到左/右边缘才可翻页
public class TouchImageView extends ImageView {

	public boolean onLeftSide = false;
	public boolean onRightSide = false;
	private float scale = 1f;
	private float lastX;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale accumulates and is clamped: 3.5 times a factor of 1.5 gives 5.25,
				// which is stored as 4.
				scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				// Zooming out shrinks the allowed range, so the translation is re-clamped without
				// any extra move.
				moveBy(0);
				return true;
			}
		});
	}

	public boolean pagerCanScroll() {
		return scale <= 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			moveBy(event.getRawX() - lastX);
		}
		// lastX is updated on every event, including DOWN, so each move is measured from the
		// previous event.
		lastX = event.getRawX();
		return true;
	}

	//放大后拖动，不超出图片边缘
	private void moveBy(float dx) {
		// Scaling grows the view about its center by (scale-1)*width, half on each side. For
		// example, a width of 400 at scale 2 allows 200px of movement each way.
		float max = (scale - 1f) * getWidth() / 2;
		setTranslationX(Math.max(-max, Math.min(max, getTranslationX() + dx)));
		// A translation at +max means the image's left edge is reached, and -max means its right
		// edge; at scale 1 both flags stay false.
		onLeftSide = scale > 1f && getTranslationX() >= max;
		onRightSide = scale > 1f && getTranslationX() <= -max;
	}
}
