/*
 * A vertical LinearLayout that wraps one scrollable child made by the subclass and turns a drag
 * past the touch slop into a refresh request. onInterceptTouchEvent tracks each drag. When the
 * child is already at its top or bottom and the mode allows that direction, it records the
 * direction in mPulling and takes the gesture from the child. On release, onTouchEvent stores the
 * direction as the current mode, sets the refreshing flag and calls the listener. No further pull
 * is accepted until onRefreshComplete clears the flag.
 */
package com.pelraro.app.tgc.util.pull.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelraro.app.tgc.R;

//下拉刷新/上拉加载：在顶部下拉从头刷新，在底部上拉加载下一页；模式由布局的ptrMode设定
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

		private final int value;

		Mode(int value) {
			this.value = value;
		}

		/**
		 * Unknown attribute values fall back to PULL_FROM_START; for example, 0x7 maps to
		 * PULL_FROM_START.
		 */
		static Mode mapIntToValue(int value) {
			for (Mode mode : values()) {
				if (mode.value == value) return mode;
			}
			return PULL_FROM_START;
		}

		boolean permits(Mode direction) {
			// Tests the mode's bits against a direction: BOTH (0x3) allows both 0x1 and 0x2.
			// DISABLED has no bits and MANUAL_REFRESH_ONLY is excluded explicitly, so neither
			// allows any pull.
			return (value & direction.value) != 0 && this != MANUAL_REFRESH_ONLY;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode;
	private Mode mCurrentMode;
	private boolean mRefreshing = false;
	private float mInitialY;
	private Mode mPulling = null;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0x1));
		a.recycle();
		// BOTH is not a single direction, so the current mode starts as the top pull until a
		// gesture sets it.
		mCurrentMode = mMode == Mode.BOTH ? Mode.PULL_FROM_START : mMode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		// Calls super.addView because mRefreshableView is already set, and the override below
		// would otherwise add a ViewGroup child into itself.
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children declared in the layout go inside the refreshable view when it is a ViewGroup,
		// such as the ScrollView's content.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * The owner must call this when loading ends; until then every later gesture is ignored.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, no gesture is intercepted, so the child scrolls normally.
		if (mRefreshing) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			// Each new gesture clears any direction left over from the previous one.
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// canScrollVertically(-1) returning false means the child is at its top. The drag must
			// also exceed the slop, so with a slop of 8 a 5px drag is ignored.
			if (dy > mTouchSlop && mMode.permits(Mode.PULL_FROM_START) && !mRefreshableView.canScrollVertically(-1)) {
				mPulling = Mode.PULL_FROM_START;
			} else if (dy < -mTouchSlop && mMode.permits(Mode.PULL_FROM_END) && !mRefreshableView.canScrollVertically(1)) {
				mPulling = Mode.PULL_FROM_END;
			}
			break;
		}
		// Returning true once a direction is set sends the rest of the gesture to onTouchEvent
		// instead of the child.
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A refresh starts only on release, not while dragging. The recorded direction becomes
		// mCurrentMode, so the listener can tell a top pull from a bottom pull through
		// getCurrentMode.
		if (event.getAction() == MotionEvent.ACTION_UP && mPulling != null && !mRefreshing) {
			mCurrentMode = mPulling;
			mPulling = null;
			mRefreshing = true;
			if (mOnRefreshListener != null) mOnRefreshListener.onRefresh(this);
		}
		// ACTION_UP is always consumed; other events are consumed only while a pull is recorded.
		return mPulling != null || event.getAction() == MotionEvent.ACTION_UP;
	}
}
