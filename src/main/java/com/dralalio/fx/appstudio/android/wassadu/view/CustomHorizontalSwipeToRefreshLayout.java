package com.dralalio.fx.appstudio.android.wassadu.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-to-refresh around a horizontal list: a drag that is more horizontal than vertical is left
 * to the list inside.
 */
public class CustomHorizontalSwipeToRefreshLayout extends SwipeRefreshLayout {
	private float startX;
	private float startY;

	public CustomHorizontalSwipeToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - startX) > Math.abs(event.getY() - startY)) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
