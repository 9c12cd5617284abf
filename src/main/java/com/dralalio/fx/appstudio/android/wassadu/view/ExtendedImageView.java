package com.dralalio.fx.appstudio.android.wassadu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells its listener whenever its image changes.
 */
public class ExtendedImageView extends ImageView {

	public interface OnImageChangeListiner {
		void imageChangedinView(ExtendedImageView extendedImageView);
	}

	private OnImageChangeListiner imageChangeListiner;

	public ExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageChangeListiner(OnImageChangeListiner imageChangeListiner) {
		this.imageChangeListiner = imageChangeListiner;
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
		if (imageChangeListiner != null) {
			imageChangeListiner.imageChangedinView(this);
		}
	}
}
