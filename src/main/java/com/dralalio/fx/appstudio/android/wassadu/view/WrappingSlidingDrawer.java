package com.dralalio.fx.appstudio.android.wassadu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A vertical SlidingDrawer that is as tall as its handle and content, not as its parent. Until it is
 * open, it keeps the tallest height it has had.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {

	public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View handle = getHandle();
		View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - handle.getMeasuredHeight(), MeasureSpec.AT_MOST));
		int wrapped = handle.getMeasuredHeight() + content.getMeasuredHeight();
		// Shut or on its way open, the drawer does not shrink: SlidingDrawer would find its opening
		// animation past the new height and close again.
		setMeasuredDimension(width, isOpened() ? wrapped : Math.max(wrapped, getMeasuredHeight()));
	}
}
