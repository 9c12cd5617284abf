/*
 * Drives the search grid, the all-materials grid and the home materials row of a freshly launched
 * activity, and checks what their adapters hold: tags, item names, counts and the two paging
 * flags. The search test types tags into the field and removes them through the chip row. The
 * all-materials test starts offline, refreshes once online and opens a detail screen. The paging
 * test pages the home row and then the grid until the adapter reports no more pages. All
 * launching, waiting and touching goes through helpers inherited from AppTest, and each test
 * starts from its own launch.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.HomePageMaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.fragment.DetailsFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class GridTest extends AppTest {

	/**
	 * Sets the text and then sends a full Enter press, down then up, before idling so the field's
	 * handler has run when the caller asserts. The tests rely on that handler turning the text
	 * into a tag and clearing the field.
	 */
	private static void enter(EditText field, String text) {
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void searchMatchesEveryTagAndChipsRemoveTags() throws Exception {
		FragmentChangeActivity activity = launch();
		activity.findViewById(R.id.searh_textview).performClick();
		GridBoardFragment search = (GridBoardFragment) content(activity);
		EditText field = (EditText) search.getView().findViewById(R.id.search_edittext);
		final HListView chips = (HListView) search.getView().findViewById(R.id.tag_horizontallistview);
		final MaterialAdapter adapter = adapterOf(grid(search));

		View empty = search.getView().findViewById(R.id.material_empty_layout);
		// An empty entry adds no chip and no tag. The empty layout shows because no search has
		// produced items.
		enter(field, "");
		assertEquals(0, chips.getAdapter().getCount());
		assertTrue(adapter.getTags().isEmpty());
		assertEquals(View.VISIBLE, empty.getVisibility());

		// "stone" alone gives six materials. Adding "grey" narrows this to two, so a material must
		// match every entered tag, not just one of them.
		enter(field, "stone");
		waitFor(() -> adapter.getCount() == 6);
		assertEquals(View.GONE, empty.getVisibility());
		enter(field, "grey");
		waitFor(() -> adapter.getCount() == 2);
		assertEquals(Arrays.asList("Granite Grey", "Terrazzo Mix"), names(adapter.getItems()));
		// Entering "stone" again adds no second chip. The tags stay in entry order, two in all,
		// and the field is emptied.
		enter(field, "stone");
		assertEquals(2, chips.getAdapter().getCount());
		assertEquals(Arrays.asList("stone", "grey"), adapter.getTags());
		assertEquals("", field.getText().toString());

		// Waits until both chip views are laid out, because tapping position 1 needs a real child
		// view. Removing "grey" this way brings back the six stone results.
		waitFor(() -> chips.getChildCount() == 2);
		tapItem(chips, 1);
		assertEquals(Arrays.asList("stone"), adapter.getTags());
		assertEquals(1, chips.getAdapter().getCount());
		waitFor(() -> adapter.getCount() == 6);

		// A tag that matches nothing leaves the grid with zero items and the empty layout visible
		// once paging stops.
		enter(field, "nosuchword");
		waitForPaging(adapter::isIndownload);
		assertEquals(0, grid(search).getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());

		// A tag entered while the last search is still loading replaces that search.
		tapItem(chips, 1);
		awaitBackground();
		enter(field, "grey");
		waitForPaging(adapter::isIndownload);
		// Only the two grey materials may remain. The search started by removing the chip must not
		// add its six stone results after the newer one.
		assertEquals(Arrays.asList("Granite Grey", "Terrazzo Mix"), names(adapter.getItems()));
	}

	@Test
	public void allMaterialsGridRefreshesAndOpensDetails() throws Exception {
		// Offline at launch, so the first page can't be fetched.
		setOnline(false);
		FragmentChangeActivity activity = launch();
		activity.findViewById(R.id.all_textview).performClick();
		GridBoardFragment all = (GridBoardFragment) content(activity);
		final GridView grid = grid(all);
		View empty = all.getView().findViewById(R.id.material_empty_layout);
		final MaterialAdapter adapter = adapterOf(grid);
		// Offline with nothing cached, the first page ends the list.
		waitFor(() -> !adapter.isCandownload());
		assertEquals(View.VISIBLE, empty.getVisibility());

		setOnline(true);
		// A second tap while the first page is loading starts over: page 0 once, then the next.
		empty.findViewById(R.id.refresh_layout).performClick();
		awaitBackground();
		empty.findViewById(R.id.refresh_layout).performClick();
		// After paging settles, more than two cells are laid out. The first three names are in the
		// order the service gives them.
		waitForPaging(adapter::isIndownload);
		assertTrue(grid.getChildCount() > 2);
		assertEquals(Arrays.asList("Granite Grey", "Marble White", "Slate Black"), names(adapter.getItems()).subList(0, 3));
		// Pulling to refresh must still leave the same three names at the top of the list.
		pull((SwipeRefreshLayout) all.getView().findViewById(R.id.swipe_container));
		waitForPaging(adapter::isIndownload);
		assertEquals(Arrays.asList("Granite Grey", "Marble White", "Slate Black"), names(adapter.getItems()).subList(0, 3));

		// Position 2 is "Slate Black" in the order checked above. The wait therefore expects that
		// title in the new content view, which must be a DetailsFragment.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		final View details = content(activity).getView();
		waitFor(() -> "Slate Black".equals(((android.widget.TextView) details.findViewById(R.id.title_textview)).getText().toString()));
		assertTrue(content(activity) instanceof DetailsFragment);
	}

	@Test
	public void pagingAsksTheNextPageUntilAnEmptyOneAndRefreshStartsAgain() throws Exception {
		FragmentChangeActivity activity = launch();
		final HListView row = (HListView) activity.findViewById(R.id.material_listview);
		waitFor(() -> row.getChildCount() > 2);
		final HomePageMaterialAdapter rowAdapter = (HomePageMaterialAdapter) row.getAdapter();
		// The home row's first load settles at four items, with no download in progress.
		waitFor(() -> rowAdapter.getCount() == 4 && !rowAdapter.isIndownload());
		// A page that fails is asked for again when the row shows its last item once more.
		stopService();
		// A touch near the right edge reaches the row's last item. With the service stopped that
		// page request fails, and the download flag must still clear.
		touch(row, row.getWidth() - 10, 10, 10, 10);
		waitFor(() -> !rowAdapter.isIndownload());
		startService();
		// Once the service is back, the same touch asks again for the page that failed.
		touch(row, row.getWidth() - 10, 10, 10, 10);
		idle();
		// Dragging the row shows its last items, and each last one asks for the next page.
		for (int i = 0; i < 5 && rowAdapter.isCandownload(); i++) {
			// Capped at five rounds, so a row that never reports its end fails on the assertFalse
			// below instead of looping forever.
			touch(row, row.getWidth() - 10, 10, 10, 10);
			waitFor(() -> !rowAdapter.isIndownload());
		}
		assertFalse(rowAdapter.isCandownload());
		// Paging has ended with all five materials in service order.
		assertEquals(Arrays.asList("Granite Grey", "Marble White", "Slate Black", "Oak Plank", "Teak Panel"),
				names(rowAdapter.getItems()));
		pull((SwipeRefreshLayout) activity.findViewById(R.id.material_swipe_container));
		// A pull makes the row able to page again at once. It then reloads down to the first four
		// items.
		assertTrue(rowAdapter.isCandownload());
		waitFor(() -> rowAdapter.getCount() == 4 && !rowAdapter.isIndownload());
		assertEquals(Arrays.asList("Granite Grey", "Marble White", "Slate Black", "Oak Plank"), names(rowAdapter.getItems()));

		// A grid asks for the next page as it scrolls near its end.
		activity.findViewById(R.id.all_textview).performClick();
		final GridView grid = grid(content(activity));
		final MaterialAdapter gridAdapter = adapterOf(grid);
		// Each round scrolls one grid height once the last page has arrived. The cap of ten rounds
		// bounds the loop the same way as for the row.
		for (int i = 0; i < 10 && gridAdapter.isCandownload(); i++) {
			waitFor(() -> !gridAdapter.isIndownload() && grid.getChildCount() > 0);
			grid.scrollListBy(grid.getHeight());
		}
		assertFalse(gridAdapter.isCandownload());
		// The grid ends with nine materials when no more pages can be asked for.
		assertEquals(9, gridAdapter.getCount());
	}
}
