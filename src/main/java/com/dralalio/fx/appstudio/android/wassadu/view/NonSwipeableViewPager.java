/*
 * A ViewPager whose swipe paging can be switched off while setCurrentItem still changes pages from
 * code.
 */
package com.dralalio.fx.appstudio.android.wassadu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe setSwipeable turns on or off.
 */
public class NonSwipeableViewPager extends ViewPager {
	private boolean swipeable = true;

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swiping off, the pager neither takes a drag away from its pages nor handles one
		// itself, so the touch stays with the page's own views.
		return swipeable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeable && super.onTouchEvent(event);
	}
}
