/*
 * Lets the pager take a swipe only when the current TouchImageView lets it: either
 * pagerCanScroll() is true, or the image sits at its left or right edge and the finger moves away
 * from that edge. Both touch callbacks share one gate, and handleMotionEvent supplies the
 * horizontal offset from the last DOWN point. mCurrentView must be set before the first touch
 * arrives.
 */
package com.pelraro.app.tgc.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageShowViewPager extends ViewPager {
	public TouchImageView mCurrentView;
	/**
	 * Point of the first pointer at the most recent ACTION_DOWN, the origin for later offsets.
	 */
	PointF last;

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns null for DOWN and any other action, and {dx, dy} from the DOWN point for MOVE or UP;
	 * for example, down at x=100 then move to x=80 gives dx=-20. A MOVE or UP before any DOWN
	 * would find last null.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		float[] result = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			result = new float[] { curr.x - last.x, curr.y - last.y };
			break;
		default:
			break;
		}

		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// UP always reaches the ViewPager, so it sees the gesture end even when no branch below
		// forwards it.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);

		if (mCurrentView.pagerCanScroll()) {
			// 当前TouchImageView可以滑动
			result = super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide
				&& difference[0] < 0) {
			// 当前TouchImageView不可以滑动，TouchImageView正在右侧，并且手指正在向左移动
			result = super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide
				&& difference[0] > 0) {
			// 当前TouchImageView不可以滑动，TouchImageView正在左侧，并且手指正在向右移动
			result = super.onTouchEvent(event);
		} else if (difference == null
				&& ((mCurrentView.onLeftSide || mCurrentView.onRightSide))) {
			// 当前TouchImageView不可以滑动，没有移动差值（如按下事件），
			// 并且TouchImageView正在左侧或右侧
			result = super.onTouchEvent(event);
		}

		// false leaves the gesture with the child image when none of the conditions allow paging.
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		// Same gate as onTouchEvent, applied to the decision whether the pager takes the stream
		// from the TouchImageView.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);

		if (mCurrentView.pagerCanScroll()) {
			// 当前TouchImageView可以滑动
			result = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide
				&& difference[0] < 0) {
			// 当前TouchImageView不可以滑动，TouchImageView正在右侧，并且手指正在向左移动
			result = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide
				&& difference[0] > 0) {
			// 当前TouchImageView不可以滑动，TouchImageView正在左侧，并且手指正在向右移动
			result = super.onInterceptTouchEvent(event);
		} else if (difference == null
				&& ((mCurrentView.onLeftSide || mCurrentView.onRightSide))) {
			// 当前TouchImageView不可以滑动，没有移动差值（如按下事件），
			// 并且TouchImageView正在左侧或右侧，则交给ViewPager判断是否拦截
			result = super.onInterceptTouchEvent(event);
		}

		// Intercepts only when the ViewPager itself chose to within an allowed branch.
		return result;
	}

}
