/*
 * Runs FragmentChangeActivity under Robolectric against the service that AppTest starts. The tests
 * check the first layout, the content kept across recreation, launch extras that open a grid, the
 * order of back-key steps, the image screen's error path, and the screen-view hits sent to the
 * tracker. Each test launches its own activity, and each check reads the content frame only after
 * its pending fragment transactions have run.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.ImageViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.fragment.DetailsFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.HomeFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.MainMenuFragment;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest extends AppTest {

	@Test
	public void opensHomeWithTheMenuBehindAndKeepsItsContentWhenRecreated() throws Exception {
		FragmentChangeActivity activity = launch();
		assertTrue(content(activity) instanceof HomeFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MainMenuFragment);

		activity.findViewById(R.id.all_textview).performClick();
		// Running the pending switch to the All grid before recreate puts the grid into the saved
		// state. Without this, the home screen would be the one saved and restored.
		content(activity);
		// recreate builds a new activity from the saved state, so controller.get() now returns a
		// different instance from activity.
		controller.recreate();
		idle();
		GridBoardFragment restored = (GridBoardFragment) content(controller.get());
		assertEquals("All", ((TextView) restored.getView().findViewById(R.id.title_textview)).getText().toString());
	}

	@Test
	public void launchExtrasOpenThatGridBoard() throws Exception {
		// mode 1, together with a category id and a title, makes the activity open that category's
		// grid board instead of the home screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentChangeActivity.class)
				.putExtra("mode", 1).putExtra("catId", 2).putExtra("title", "Wall Finishes");
		FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup().get();
		GridBoardFragment grid = (GridBoardFragment) content(activity);
		assertEquals("Wall Finishes", ((TextView) grid.getView().findViewById(R.id.title_textview)).getText().toString());
		final GridView gridView = grid(grid);
		final MaterialAdapter adapter = adapterOf(gridView);
		// isIndownload goes false between pages; waitForPaging keeps waiting until no shown row
		// asks for another page.
		waitForPaging(adapter::isIndownload);
		assertEquals(Arrays.asList("Teak Panel", "Stone Veneer"), names(adapter.getItems()));
	}

	@Test
	public void backClosesTheDrawerThenPopsThenOpensTheMenuThenAsksThenExits() throws Exception {
		FragmentChangeActivity activity = launch();
		final HListView list = (HListView) activity.findViewById(R.id.material_listview);
		waitFor(() -> list.getChildCount() > 2);
		tapItem(list, 0);
		DetailsFragment details = (DetailsFragment) content(activity);
		idle();
		details.getView().findViewById(R.id.info_imageview).performClick();
		final SlidingDrawer drawer = (SlidingDrawer) details.getView().findViewById(R.id.slidingdrawer);
		waitFor(drawer::isOpened);

		// The back steps run in order: close the drawer, pop back to home, open the menu, show the
		// exit prompt, finish.
		back(activity);
		waitFor(() -> !drawer.isOpened());
		assertTrue(content(activity) instanceof DetailsFragment);
		back(activity);
		assertTrue(content(activity) instanceof HomeFragment);
		// The steps after this run with state already saved, when committing a fragment
		// transaction would throw IllegalStateException, so the menu and the prompt must get by
		// without one.
		controller.saveInstanceState(new Bundle());
		back(activity);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		back(activity);
		assertEquals("Press back to exit application", ShadowToast.getTextOfLatestToast());
		// The prompt alone leaves the activity running; only a second back right after it finishes
		// the activity.
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageViewWithoutAFileShowsTheErrorAndCloses() {
		// Started without extras, so the activity has no file to show.
		ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("ไม่สามารถเปิดไฟล์นี้ได้",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screensAndEventsGoToTheTracker() throws Exception {
		FragmentChangeActivity activity = launch();
		activity.findViewById(R.id.all_textview).performClick();
		content(activity);
		List<String> hits = new ArrayList<String>();
		// Tracker logs each hit under its TAG. The list's text is used as the failure message, so
		// a failed check shows every hit that was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
			hits.add(item.msg);
		}
		assertTrue(hits.toString(), hits.contains("tracker HomeScreen {type=screenview}"));
		assertTrue(hits.toString(), hits.contains("tracker All {type=screenview}"));
		assertTrue(hits.toString(), hits.contains("tracker MaterialDetailView {type=screenview}"));
	}
}
