/*
 * Visits the home materials row, a trend category, the all-materials grid and brand grids while
 * online, and keeps what each showed. It then relaunches offline and requires the same lists. So
 * each screen must show its earlier pages without the service, and two brands of one category must
 * keep separate results. A category never opened online must come up empty.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.BrandsByCategoryAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.HomePageMaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.TrendByCatAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppTest {
	/**
	 * Replaced by every launch. The helpers below always read views from the current one.
	 */
	private FragmentChangeActivity activity;

	private List<String> homeMaterials() throws Exception {
		final HListView row = (HListView) activity.findViewById(R.id.material_listview);
		waitFor(() -> row.getAdapter() != null);
		HomePageMaterialAdapter adapter = (HomePageMaterialAdapter) row.getAdapter();
		// Waits for paging to end so the names cover every page loaded, not only the first.
		waitForPaging(adapter::isIndownload);
		return names(adapter.getItems());
	}

	/**
	 * Opens the second trend category. Once it reports no more pages, it returns each item's type
	 * in adapter order.
	 */
	private List<String> trends() throws Exception {
		final HListView row = (HListView) activity.findViewById(R.id.trend_listview);
		waitFor(() -> row.getChildCount() == 2);
		tapItem(row, 1);
		final TrendByCatAdapter adapter = adapterOf(grid(content(activity)));
		waitFor(() -> !adapter.isCandownload());
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			types.add(adapter.getItem(i).getType());
		}
		return types;
	}

	/** Opens the menu's category, then its brand, and gives that brand's materials in the category. */
	private List<String> brandInCategory(int category, int brand) throws Exception {
		activity.getSlidingMenu().toggle();
		final ListView categories = (ListView) activity.findViewById(R.id.category_listview);
		// The menu must show all three categories before one is clicked by position.
		waitFor(() -> categories.getChildCount() == 3);
		categories.performItemClick(categories.getChildAt(category), category, 0);
		final GridView brands = grid(content(activity));
		final BrandsByCategoryAdapter brandAdapter = adapterOf(brands);
		waitFor(() -> !brandAdapter.isIndownload());
		// When the category has no brand at that index, the empty layout must be visible. The null
		// return lets callers compare that case directly.
		if (brandAdapter.getCount() <= brand) {
			assertEquals(View.VISIBLE, content(activity).getView().findViewById(R.id.material_empty_layout).getVisibility());
			return null;
		}
		// The brand's view has to be laid out before it can be clicked.
		waitFor(() -> brands.getChildCount() > brand);
		brands.performItemClick(brands.getChildAt(brand), brand, 0);
		MaterialAdapter adapter = adapterOf(grid(content(activity)));
		waitForPaging(adapter::isIndownload);
		return names(adapter.getItems());
	}

	@Test
	public void everyListReadsThePagesItCachedOnline() throws Exception {
		activity = launch();
		List<String> home = homeMaterials();
		List<String> trends = trends();
		// The second trend category holds a pdf item and then an image item.
		assertEquals(Arrays.asList("pdf", "image"), trends);
		activity.findViewById(R.id.all_textview).performClick();
		MaterialAdapter all = adapterOf(grid(content(activity)));
		waitForPaging(all::isIndownload);
		List<String> allNames = names(all.getItems());

		// From here the activity is relaunched without a connection, and every list must match
		// what it showed online.
		setOnline(false);
		activity = launch();
		assertEquals(home, homeMaterials());
		assertEquals(trends, trends());
		activity.findViewById(R.id.all_textview).performClick();
		all = adapterOf(grid(content(activity)));
		waitForPaging(all::isIndownload);
		assertEquals(allNames, names(all.getItems()));
	}

	@Test
	public void offlineEachBrandInACategoryKeepsItsOwnPagesAndNoCacheStaysEmpty() throws Exception {
		activity = launch();
		List<String> firstBrand = brandInCategory(0, 0);
		List<String> secondBrand = brandInCategory(0, 1);
		// The second brand of the first category holds only "Oak Plank".
		assertEquals(Arrays.asList("Oak Plank"), secondBrand);

		setOnline(false);
		activity = launch();
		assertEquals(firstBrand, brandInCategory(0, 0));
		assertEquals(secondBrand, brandInCategory(0, 1));
		// The second category was never opened online, so offline it shows no brands and the
		// helper returns null.
		assertEquals(null, brandInCategory(1, 0));
	}
}
