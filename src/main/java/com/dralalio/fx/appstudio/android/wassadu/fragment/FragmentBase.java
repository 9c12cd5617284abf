package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.support.v4.app.Fragment;

/**
 * A content fragment of FragmentChangeActivity, which offers it the back key first.
 */
public abstract class FragmentBase extends Fragment {

	/**
	 * Returns true when the fragment consumed the back key.
	 */
	public abstract boolean onBackPressed();
}
