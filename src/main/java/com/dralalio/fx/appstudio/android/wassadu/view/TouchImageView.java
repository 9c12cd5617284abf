/*
 * Feeds every touch to a ScaleGestureDetector and applies the running zoom as the view's own
 * scale, pivoted on the pinch's focus point. The image matrix is left untouched.
 */
package com.dralalio.fx.appstudio.android.wassadu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with two fingers, between minZoom and MAX_ZOOM times its size.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private float minZoom = 1f;
	private float zoom = 1f;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The current zoom is multiplied by this step's factor and then clamped. At zoom
				// 3, a factor of 1.5 gives 4.5, which is cut to 4. With minZoom 1, a factor of 0.2
				// gives 0.6, which is raised to 1.
				zoom = Math.max(minZoom, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(zoom);
				setScaleY(zoom);
				return true;
			}
		});
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true claims each gesture from its first touch, so the rest of that gesture
		// comes here. No click is ever performed.
		return true;
	}
}
