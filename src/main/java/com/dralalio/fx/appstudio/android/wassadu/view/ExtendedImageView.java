package com.dralalio.fx.appstudio.android.wassadu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells its listener whenever its image changes.
 */
public class ExtendedImageView extends ImageView {

	public interface OnImageChangeListener {
		void imageChangedInView(ExtendedImageView extendedImageView);
	}

	private OnImageChangeListener imageChangeListener;

	public ExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageChangeListener(OnImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		imageChanged();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		imageChanged();
	}

	private void imageChanged() {
		// The super constructor may set an image before the listener field exists.
		if (imageChangeListener != null) {
			imageChangeListener.imageChangedInView(this);
		}
	}
}
