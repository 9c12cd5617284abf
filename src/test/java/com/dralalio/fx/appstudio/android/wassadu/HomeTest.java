/*
 * Tests the home screen's two horizontal rows, materials and trend categories. Each test starts
 * offline so the row shows its empty layout, then goes online and reloads through the refresh
 * layout inside that empty view and through the row's swipe container.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.HomePageMaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.TrendCategoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void materialsRowPagesFirstPageMaterialsRefreshesAndPulls() throws Exception {
		setOnline(false);
		FragmentChangeActivity activity = launch();
		final HListView list = (HListView) activity.findViewById(R.id.material_listview);
		final View loadMore = activity.findViewById(R.id.loadmore_imageview);
		View empty = activity.findViewById(R.id.material_empty_layout);
		// The adapter is read only after it exists. Offline, the first fetch fails and the adapter
		// stops asking for pages.
		waitFor(() -> list.getAdapter() != null && !((HomePageMaterialAdapter) list.getAdapter()).isCandownload());
		assertEquals(View.VISIBLE, empty.getVisibility());

		setOnline(true);
		empty.findViewById(R.id.refresh_layout).performClick();
		// Besides more than two children, the wait needs the load-more image shifted right by
		// exactly its own width.
		waitFor(() -> list.getChildCount() > 2 && loadMore.getTranslationX() == loadMore.getWidth());
		assertEquals(View.GONE, empty.getVisibility());
		final HomePageMaterialAdapter adapter = (HomePageMaterialAdapter) list.getAdapter();
		// Paging has to finish before the item names are compared.
		waitForPaging(adapter::isIndownload);
		// Two pages of two: the second page's last row is not on screen yet.
		assertEquals(Arrays.asList("Granite Grey", "Marble White", "Slate Black", "Oak Plank"), names(adapter.getItems()));

		// After a pull the row again starts with the first material.
		pull((SwipeRefreshLayout) activity.findViewById(R.id.material_swipe_container));
		waitForPaging(adapter::isIndownload);
		assertEquals("Granite Grey", adapter.getItem(0).getName());
	}

	@Test
	public void trendCategoriesRowShowsTheCategoriesAndRefreshes() throws Exception {
		setOnline(false);
		FragmentChangeActivity activity = launch();
		final HListView list = (HListView) activity.findViewById(R.id.trend_listview);
		View empty = activity.findViewById(R.id.trend_empty_layout);
		final TrendCategoryAdapter adapter = (TrendCategoryAdapter) list.getAdapter();
		// Offline, the category fetch ends with nothing more to load, and the empty layout stays
		// visible.
		waitFor(() -> !adapter.isCandownload());
		assertEquals(View.VISIBLE, empty.getVisibility());

		setOnline(true);
		empty.findViewById(R.id.refresh_layout).performClick();
		// Two category views appear once online, in the order checked below.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Colour of the Year", adapter.getItem(0).getName());
		assertEquals("Green Building", adapter.getItem(1).getName());

		// With the service down, the spinner stops once every try failed.
		stopService();
		pull((SwipeRefreshLayout) activity.findViewById(R.id.trend_swipe_container));
		startService();
		// This pull happens with the service back up. After it, the row must still show both
		// categories.
		pull((SwipeRefreshLayout) activity.findViewById(R.id.trend_swipe_container));
		waitFor(() -> list.getChildCount() == 2);
	}
}
