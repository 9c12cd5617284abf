package com.dralalio.fx.appstudio.android.wassadu.activity;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A sliding-menu activity titled from a string resource. backPress records that the user was
 * already asked to press back again to leave.
 */
public class BaseActivity extends SlidingFragmentActivity {
	private int mTitleRes;
	protected boolean backPress;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
	}
}
