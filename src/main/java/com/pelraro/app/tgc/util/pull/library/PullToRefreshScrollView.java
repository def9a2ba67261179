/*
 * Supplies a ScrollView as the pullable child, built from the same layout attributes and given a
 * fixed id.
 */
package com.pelraro.app.tgc.util.pull.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelraro.app.tgc.R;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs on lets the layout's ScrollView attributes apply to the inner view as
		// well.
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setId(R.id.pull_scrollview);
		return scrollView;
	}
}
