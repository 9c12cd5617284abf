/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves. A working replacement with only the members this app calls: the menu is a layer laid over
 * the content that toggle() shows or hides; there is no drag gesture.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	/** Every touch mode is the same here: this stand-in opens the menu only through toggle(). */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showContent() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			setVisibility(View.VISIBLE);
			if (onOpenedListener != null) {
				onOpenedListener.onOpened();
			}
		}
	}
}
