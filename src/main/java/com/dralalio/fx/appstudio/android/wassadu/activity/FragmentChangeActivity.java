/*
 * Hosts a content fragment in the front frame and a menu fragment in the sliding frame behind it.
 * mContent tracks the current content fragment: onCreate sets it, switchContent and the back key
 * change it, and onSaveInstanceState stores it. onCreate restores the saved fragment or falls back
 * to a home fragment, but a "mode" extra of 0 or more replaces either one with a grid board
 * fragment. Menu clicks clear the back stack before switching content. The back key is offered to
 * the content fragment first, then pops the stack, then opens the menu, and only then asks for a
 * second press before finishing.
 */
package com.dralalio.fx.appstudio.android.wassadu.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.fragment.FragmentBase;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.HomeFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.MainMenuFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class FragmentChangeActivity extends BaseActivity {
	private Fragment mContent;
	public FragmentChangeActivity() {
		super(R.string.changing_fragments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key "mContent" matches the one onSaveInstanceState writes, so a recreated activity
		// gets back the same content fragment.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		if (mContent == null)
			mContent = new HomeFragment();
		
		int mode = getIntent().getIntExtra("mode", -1);
		int catId = getIntent().getIntExtra("catId", -1);
		String title = getIntent().getStringExtra("title");
		// -1 is the default when no "mode" extra was sent. Any sent mode wins even over a restored
		// fragment; catId stays -1 if that extra is absent.
		if(mode>-1){
			Bundle bundle = new Bundle();
			bundle.putInt("mode", mode);
			bundle.putInt("catId", catId);
			bundle.putString("title", title);
			GridBoardFragment gridBoardFragment = new GridBoardFragment();
			gridBoardFragment.setArguments(bundle);
			mContent = gridBoardFragment;
		}
		
		// set the Above View
		setContentView(R.layout.content_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, mContent)
				.commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new MainMenuFragment()).commit();

		getSlidingMenu().setTouchModeAbove(2);
		
		// The menu can open while a text field holds focus. With no focused view there is no
		// window token to use, so the keyboard is left alone.
		getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				// hide the soft keyboard when the menu opens
				InputMethodManager inputManager = 
					     (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 

					View v = getCurrentFocus();
					if ( v != null) { 
					    inputManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
					}
				
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * The replace is added to the back stack, so the back key's pop brings the previous content
	 * back. showContent then closes the sliding menu over the new screen.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null).commit();
		getSlidingMenu().showContent();
	}

	/**
	 * Only the three known view ids build new content; any other id leaves the screen unchanged.
	 * Search and All pass a mode and title but no catId, so the grid fragment's bundle has no
	 * catId key.
	 */
	public void menuItemClick(View v) {
		Fragment newContent = null;
		switch (v.getId()) {
		case R.id.home_textview:
			newContent = new  HomeFragment();
			break;
		case R.id.searh_textview:
			Bundle searchBundle = new Bundle();
			searchBundle.putInt("mode", GridBoardFragment.MODE_MAT_SEARCH);
			searchBundle.putString("title", "Search");
			GridBoardFragment searchBoardFragment = new GridBoardFragment();
			searchBoardFragment.setArguments(searchBundle);
			newContent = searchBoardFragment;
			break;
		case R.id.all_textview:
			Bundle allBundle = new Bundle();
			allBundle.putInt("mode", GridBoardFragment.MODE_ALL_MAT);
			allBundle.putString("title", "All");
			GridBoardFragment allBoardFragment = new GridBoardFragment();
			allBoardFragment.setArguments(allBundle);
			newContent = allBoardFragment;
			
			// Only the All item reports a screen view, and only when the application returns a
			// tracker.
			Tracker t = ((WassaduApplication) getApplication()).getTracker();
			if (t != null) {
				t.setScreenName("All");
				t.send(new HitBuilders.AppViewBuilder().build());
			}
			break;
		default:
			break;
		}
		if (newContent != null) {
			// Clearing first leaves one back stack entry after the switch. One back press then
			// returns to the content committed in onCreate rather than walking through earlier
			// menu picks.
			clearBackStack();
			switchContent(newContent);
		}
	}

	public void clearBackStack() {
		// POP_BACK_STACK_INCLUSIVE with a null name pops every entry. The immediate variant
		// finishes before switchContent commits the next replace.
		if(getSupportFragmentManager().getBackStackEntryCount()>0){
			getSupportFragmentManager().popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * For the back key this returns false on every path, because pass is never changed there. Only
	 * other keys take the result of the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean pass = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mContent instanceof FragmentBase){
				FragmentBase fragmentBase = (FragmentBase) mContent;
				// A fragment that returns true has handled the key, so the stack and menu are left
				// untouched.
				if(fragmentBase.onBackPressed()){
					return pass;
				}
			}
			
			if(getSupportFragmentManager().getBackStackEntryCount()>0){
				// The content shown after the pop is the one that takes the next back key and is saved.
				getSupportFragmentManager().popBackStackImmediate();
				mContent = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			}
			else{
				// With an empty back stack, the first press opens the menu. With the menu open,
				// one press shows a toast and sets backPress, and a later press finishes the
				// activity.
				SlidingMenu sm = getSlidingMenu();
				if (!sm.isMenuShowing()) {
					sm.toggle();
				}
				else{
					if(backPress){
						finish();
					}
					else{
						Toast.makeText(this, "Press back to exit application", Toast.LENGTH_SHORT).show();
						backPress=true;
					}
				}				
			}
		}
		else{
			pass = super.onKeyUp(keyCode, event);
		}
		return pass;
	}
}
