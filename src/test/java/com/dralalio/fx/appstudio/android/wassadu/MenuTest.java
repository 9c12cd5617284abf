/*
 * Opens the sliding menu and follows its rows: search, all materials and home, then a category to
 * its brands and a brand to its materials. It checks the fragment type, the "mode" argument each
 * GridBoardFragment receives, back-stack depth and the text contrast of the menu rows against the
 * menu background.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.BrandsByCategoryAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.fragment.BrandsByCategoryFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

	/**
	 * Adds 0.05 to each luminance and divides the larger by the smaller, so argument order doesn't
	 * matter and the result lies between 1 and 21. For example, white on black gives (1 + 0.05) /
	 * (0 + 0.05) = 21, and equal colours give 1.
	 */
	private static double contrast(int color, int background) {
		double a = Color.luminance(color) + 0.05;
		double b = Color.luminance(background) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	@Test
	public void menuRowsOpenHomeSearchAndAll() throws Exception {
		FragmentChangeActivity activity = launch();
		// Opens the menu. Selecting a row must close it again, as checked two lines below.
		activity.getSlidingMenu().toggle();
		activity.findViewById(R.id.searh_textview).performClick();
		// The search row passes mode 4, and the search field is then on screen.
		assertEquals(4, content(activity).getArguments().getInt("mode"));
		assertTrue(activity.findViewById(R.id.search_edittext) != null);
		assertTrue(!activity.getSlidingMenu().isMenuShowing());

		activity.findViewById(R.id.all_textview).performClick();
		GridBoardFragment all = (GridBoardFragment) content(activity);
		// The all-materials row passes mode 0, and its grid starts with the first two materials in
		// service order.
		assertEquals(0, all.getArguments().getInt("mode"));
		final GridView grid = grid(all);
		waitFor(() -> grid.getChildCount() > 0);
		MaterialAdapter adapter = adapterOf(grid);
		assertEquals(Arrays.asList("Granite Grey", "Marble White"), names(adapter.getItems()).subList(0, 2));
		// Menu rows replace each other: one entry stays on the back stack.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		activity.findViewById(R.id.home_textview).performClick();
		assertTrue(content(activity) instanceof HomeFragment);
	}

	@Test
	public void menuCategoryOpensItsBrandsAndABrandItsMaterials() throws Exception {
		FragmentChangeActivity activity = launch();
		activity.getSlidingMenu().toggle();
		final ListView categories = (ListView) activity.findViewById(R.id.category_listview);
		// The category list fills with three rows, "Flooring" first.
		waitFor(() -> categories.getChildCount() == 3);
		assertEquals("Flooring", ((TextView) categories.getChildAt(0)).getText().toString());
		// Every row reads clearly on the menu's background (contrast of at least 4.5 to 1).
		int background = ((ColorDrawable) activity.findViewById(R.id.menu_frame).getBackground()).getColor();
		for (int id : new int[] {R.id.home_textview, R.id.searh_textview, R.id.all_textview}) {
			assertTrue(contrast(((TextView) activity.findViewById(id)).getCurrentTextColor(), background) >= 4.5);
		}
		// Only the first category row is measured, as a sample of the category text colour.
		assertTrue(contrast(((TextView) categories.getChildAt(0)).getCurrentTextColor(), background) >= 4.5);
		categories.performItemClick(categories.getChildAt(0), 0, 0);

		BrandsByCategoryFragment brands = (BrandsByCategoryFragment) content(activity);
		assertEquals("Flooring", ((TextView) brands.getView().findViewById(R.id.title_textview)).getText().toString());
		final GridView brandGrid = grid(brands);
		waitFor(() -> brandGrid.getChildCount() == 2);
		BrandsByCategoryAdapter brandAdapter = adapterOf(brandGrid);
		// The brand at position 1 has id 2. Clicking it opens a materials grid with mode 5 holding
		// only "Oak Plank".
		assertEquals(2, brandAdapter.getItem(1).getId());
		brandGrid.performItemClick(brandGrid.getChildAt(1), 1, 0);

		GridBoardFragment materials = (GridBoardFragment) content(activity);
		assertEquals(5, materials.getArguments().getInt("mode"));
		final GridView grid = grid(materials);
		waitFor(() -> grid.getChildCount() == 1);
		MaterialAdapter adapter = adapterOf(grid);
		assertEquals(Arrays.asList("Oak Plank"), names(adapter.getItems()));
	}
}
