package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertTrue;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.fragment.HomeFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

	@Test
	public void opensHomeWithMenuBehind() throws Exception {
		FragmentChangeActivity activity = launch();
		assertTrue(content(activity) instanceof HomeFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MainMenuFragment);
	}
}
