/*
 * Drives the material details screen. Tapping a material in the home row or in a brand grid opens
 * a pager of material pages, with a title above it and a sliding drawer whose info, contact and
 * more boxes show the current page's detail. Tests stop and restart the shared service to catch
 * the screen while a page is still loading, and hold back the AsyncTask queue to decide which load
 * ends first. Native graphics mode lets images decode into real bitmaps and views get real sizes,
 * which the image checks and the drag helpers depend on.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.ImageViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.DetailMaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.fragment.DetailFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.DetailsFragment;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest extends AppTest {
	/**
	 * Set by the open helpers, and set again when a test moves on to another screen, so text() and
	 * the view lookups always read the current screen.
	 */
	private FragmentChangeActivity activity;
	private View view;

	/** Taps the home row's material and returns the details that open, before their pages load. */
	private DetailsFragment openDetails(int shown) throws Exception {
		activity = launch();
		final HListView list = (HListView) activity.findViewById(R.id.material_listview);
		// More than two children means items 0 to 2 are laid out, so tapItem finds a child at any
		// index a test passes.
		waitFor(() -> list.getChildCount() > 2);
		tapItem(list, shown);
		// content runs the transaction that the tap queued, so the details fragment is found
		// straight away.
		DetailsFragment details = (DetailsFragment) content(activity);
		view = details.getView();
		return details;
	}

	/** Opens the home row's material and waits until its page, image included, has loaded. */
	private DetailsFragment openLoadedDetails(int shown) throws Exception {
		DetailsFragment details = openDetails(shown);
		waitForPage();
		return details;
	}

	private void waitForPage() throws Exception {
		// The progress bar goes GONE once the current page has loaded. While the service is down
		// it stays shown, and waitFor fails after 15 seconds.
		waitFor(() -> view.findViewById(R.id.progressbar).getVisibility() == View.GONE);
	}

	private void idleSecond() {
		// Moves the main looper's clock on by a full second, so timed steps such as the drawer's
		// slide can end before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void waitForText(final int id, final String text) throws Exception {
		// Polls through text(), which reads the view field, so the wait follows a screen change
		// that a test makes after calling it.
		waitFor(() -> text.equals(text(id)));
	}

	@Test
	public void tappedMaterialOpensItsPageAndTheTitleFollowsThePage() throws Exception {
		DetailsFragment details = openLoadedDetails(1);
		assertEquals("Marble White", text(R.id.title_textview));
		// FragmentPagerAdapter tags each page as "android:switcher:" plus the pager's view id plus
		// the position. This lookup relies on the pager's id being "VP".hashCode().
		View page = details.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + "VP".hashCode() + ":1").getView();
		assertTrue(((android.widget.ImageView) page.findViewById(R.id.main_imageview)).getDrawable() != null);

		// Passing false skips the smooth scroll, so the page change, and the title that follows
		// it, don't wait on an animation.
		details.getViewPager().setCurrentItem(2, false);
		waitForText(R.id.title_textview, "Slate Black");
	}

	@Test
	public void infoBoxSaysLoadingUntilTheDetailIsIn() throws Exception {
		activity = launch();
		final HListView list = (HListView) activity.findViewById(R.id.material_listview);
		waitFor(() -> list.getChildCount() > 2);
		// The service goes down after the home row has loaded but before the tap, so the detail
		// cannot arrive and the info box keeps its loading text.
		stopService();
		tapItem(list, 0);
		view = content(activity).getView();
		idle();
		view.findViewById(R.id.info_imageview).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.info_box_layout).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.contact_box_layout).getVisibility());
		assertEquals("Loading...", text(R.id.category_textview));
		assertEquals("Loading...", text(R.id.special_feature_textview));

		// One second later the drawer is open, but the detail is still not in.
		idleSecond();
		assertTrue(((SlidingDrawer) view.findViewById(R.id.slidingdrawer)).isOpened());
		assertEquals("Loading...", text(R.id.category_textview));
		// startService brings the service back on the port that AppTest kept, so the screen's
		// later requests reach it at the same endpoint.
		startService();
		waitForText(R.id.category_textview, "Flooring");
		// The eight info fields in on-screen order: brand, series, product name, code, color,
		// size, usage and special feature.
		assertEquals(Arrays.asList("Stoneworks", "Natural", "Granite Grey", "SW-101", "Grey", "60x60 cm",
				"Indoor floor", "Scratch resistant"), Arrays.asList(text(R.id.brand_title_textview),
				text(R.id.series_textview), text(R.id.product_name_textview), text(R.id.product_code_textview),
				text(R.id.color_textview), text(R.id.size_textview), text(R.id.usage_textview),
				text(R.id.special_feature_textview)));
	}

	@Test
	public void contactBoxShowsTheBrandAndOpensItsLinks() throws Exception {
		openLoadedDetails(0);
		view.findViewById(R.id.contact_imageview).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.contact_box_layout).getVisibility());
		assertEquals(Arrays.asList("Stoneworks", "12 Quarry Road, Bangkok", "02-111-1111", "02-111-1112",
				"http://www.youtube.com/watch?v=stoneworks", "www.stoneworks.example", "sales@stoneworks.example"),
				Arrays.asList(text(R.id.brand_textview), text(R.id.address_textview), text(R.id.tel_textview),
						text(R.id.fax_textview), text(R.id.video_textview), text(R.id.website_textview),
						text(R.id.email_textview)));

		view.findViewById(R.id.map_imageview).performClick();
		// Each tap starts one activity, and getNextStartedActivity returns them in the order they
		// were started, so each check reads the intent from the tap just before it.
		Intent map = shadowOf(activity).getNextStartedActivity();
		// The geo URI puts the brand's latitude and longitude both in the path and in the query,
		// followed by the brand name in parentheses.
		assertEquals("geo:13.75,100.50?q=13.75,100.50 (Stoneworks)", map.getData().toString());
		assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
		view.findViewById(R.id.video_textview).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.youtube", video.getComponent().getPackageName());
		assertEquals("http://www.youtube.com/watch?v=stoneworks", video.getData().toString());
		view.findViewById(R.id.website_textview).performClick();
		assertEquals("http://www.stoneworks.example", shadowOf(activity).getNextStartedActivity().getData().toString());
		view.findViewById(R.id.email_textview).performClick();
		// The email tap starts a chooser, and the mailto intent it offers is the chooser's
		// EXTRA_INTENT.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:sales@stoneworks.example", email.getData().toString());
	}

	/** Opens the contact box of the first material of a brand's grid, as launch extras open it. */
	private void openBrandContact(int brandId) throws Exception {
		// mode 3 opens a brand's grid, with the brand id passed under the catId key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentChangeActivity.class)
				.putExtra("mode", 3).putExtra("catId", brandId);
		activity = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup().get();
		final GridView grid = grid(content(activity));
		waitFor(() -> grid.getChildCount() > 0);
		// performItemClick on the first child acts as a tap on item 0 and opens its details.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		view = content(activity).getView();
		waitForPage();
		view.findViewById(R.id.contact_imageview).performClick();
	}

	@Test
	public void contactBoxRewritesVideoIdLinksAndHidesMissingLinks() throws Exception {
		openBrandContact(2);
		// Brand 2's contact box shows a full watch URL, built from a video id.
		assertEquals("http://www.youtube.com/watch?v=timberline", text(R.id.video_textview));
		view.findViewById(R.id.website_textview).performClick();
		assertEquals("http://timberline.example", shadowOf(activity).getNextStartedActivity().getDataString());

		// Claytile has no video link at all.
		openBrandContact(3);
		// openBrandContact has replaced activity and view, so these checks read the new brand's
		// screen.
		assertEquals("Claytile", text(R.id.brand_textview));
		assertEquals(View.GONE, view.findViewById(R.id.video_textview).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.website_textview).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.email_textview).getVisibility());
	}

	@Test
	public void moreBoxListsTheBrandTheCategoryAndTheReferences() throws Exception {
		openLoadedDetails(0);
		view.findViewById(R.id.more_imageview).performClick();
		final HListView brandRow = (HListView) view.findViewById(R.id.more_from_brand_listview);
		// The brand row loads on its own, so the test waits for its first laid-out child before
		// reading the adapter.
		waitFor(() -> brandRow.getChildCount() > 0);
		assertEquals("Granite Grey", ((DetailMaterialAdapter) brandRow.getAdapter()).getItem(0).getName());

		// The category row is built only when its tab first shows it, after the id was given.
		view.findViewById(R.id.more_from_cat_textview).performClick();
		final HListView catRow = (HListView) view.findViewById(R.id.more_from_cat_listview);
		waitFor(() -> catRow.getChildCount() > 0);
		DetailMaterialAdapter catAdapter = (DetailMaterialAdapter) catRow.getAdapter();
		// Only the first two names are checked, because the category row may hold further pages.
		assertEquals(Arrays.asList("Granite Grey", "Marble White"), names(catAdapter.getItems()).subList(0, 2));

		view.findViewById(R.id.reference_textview).performClick();
		final HListView references = (HListView) view.findViewById(R.id.references_listview);
		// This material has exactly two references; tapping the second opens the full-image screen
		// with that reference's full URL under "httpurl".
		waitFor(() -> references.getChildCount() == 2);
		tapItem(references, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(((MaterialReference) references.getAdapter().getItem(1)).getUsageFull(), intent.getStringExtra("httpurl"));
		assertTrue(intent.getStringExtra("httpurl").endsWith("/files/usage-1-kitchen.png"));

		// Switches back to the category tab so its row shows again before one of its items is
		// tapped.
		view.findViewById(R.id.more_from_cat_textview).performClick();
		idle();
		tapItem(catRow, 1);
		// Tapping a material in the row opens a new details screen, so view moves on to that
		// screen.
		DetailsFragment next = (DetailsFragment) content(activity);
		view = next.getView();
		waitForText(R.id.title_textview, "Marble White");
	}

	/** A page of the row asked for before the detail gave its brand ends after the brand came. */
	@Test
	public void moreBoxOpenedBeforeThePageLoadsListsThatPagesBrandOnly() throws Exception {
		DetailsFragment details = openDetails(0);
		// With the service down, page 3's detail cannot arrive, so the more box opens while that
		// page's brand is still unknown.
		stopService();
		details.getViewPager().setCurrentItem(3, false);
		// Blocks the one-at-a-time AsyncTask queue, so row page loads started from here wait until
		// hold counts down.
		final CountDownLatch hold = holdBackground();
		final HListView brandRow = (HListView) view.findViewById(R.id.more_from_brand_listview);
		try {
			view.findViewById(R.id.more_imageview).performClick();
			// Once the drawer is open and the brand row has an adapter, the row's first page
			// request is queued behind the hold.
			waitFor(() -> ((SlidingDrawer) view.findViewById(R.id.slidingdrawer)).isOpened() && brandRow.getAdapter() != null);
			startService();
			// Page 3's address shows that its detail, and with it the brand, has arrived while the
			// row load is still held back.
			waitForText(R.id.address_textview, "8 Mill Lane, Chiang Mai");
		} finally {
			// Released in finally, so a failed wait cannot leave the shared AsyncTask queue
			// blocked for the tests that follow.
			hold.countDown();
		}
		waitFor(() -> brandRow.getChildCount() > 0);
		final DetailMaterialAdapter adapter = (DetailMaterialAdapter) brandRow.getAdapter();
		waitForPaging(adapter::isIndownload);
		// Only the materials of page 3's brand, across every page the row loaded.
		assertEquals(Arrays.asList("Oak Plank", "Teak Panel"), names(adapter.getItems()));
	}

	/** Each box's first tap opens the drawer, the bottom bar hidden until it closes again. */
	@Test
	public void drawerOpensOnTheFirstTapOnEachBox() throws Exception {
		openLoadedDetails(0);
		for (int[] ids : new int[][] {{R.id.more_imageview, R.id.more_layout},
				{R.id.info_imageview, R.id.info_box_layout}, {R.id.contact_imageview, R.id.contact_box_layout}}) {
			// Each pair is a box's button and the box layout it should show once the drawer opens.
			view.findViewById(ids[0]).performClick();
			idleSecond();
			assertTrue(((SlidingDrawer) view.findViewById(R.id.slidingdrawer)).isOpened());
			assertEquals(View.VISIBLE, view.findViewById(ids[1]).getVisibility());
			assertEquals(View.GONE, view.findViewById(R.id.menu_layout).getVisibility());
			// A tap on the mask over the page closes the open drawer.
			view.findViewById(R.id.mask_layout).performClick();
			idleSecond();
			assertEquals(View.VISIBLE, view.findViewById(R.id.menu_layout).getVisibility());
		}

		// Dragging the handle down closes it too, and the mask lets taps through again.
		view.findViewById(R.id.info_imageview).performClick();
		idleSecond();
		SlidingDrawer drawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);
		// The drag starts 5 px below the handle's top edge and ends 5 px above the drawer's
		// bottom, at the horizontal middle: a pull down the whole drawer.
		float x = drawer.getWidth() / 2f;
		touch(drawer, x, drawer.getHandle().getTop() + 5, x, drawer.getHeight() - 5);
		idleSecond();
		assertFalse(drawer.isOpened());
		assertFalse(view.findViewById(R.id.mask_layout).isClickable());
	}

	@Test
	public void contactLinksDoNothingWhileThePageLoads() throws Exception {
		DetailsFragment details = openLoadedDetails(0);
		view.findViewById(R.id.contact_imageview).performClick();
		idleSecond();
		view.findViewById(R.id.mask_layout).performClick();
		idleSecond();
		// The drawer is closed again before the service stops, so the next tap on the contact
		// button opens it fresh on page 3.
		stopService();
		details.getViewPager().setCurrentItem(3, false);
		view.findViewById(R.id.contact_imageview).performClick();
		// With page 3's detail not in, the link fields show the loading text.
		assertEquals("Loading...", text(R.id.website_textview));
		for (int id : new int[] {R.id.video_textview, R.id.website_textview, R.id.email_textview}) {
			view.findViewById(id).performClick();
		}
		// None of the three taps started an activity while the page was loading.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		idleSecond();
		// With the service back on its port, page 3's pending load completes before the test ends.
		startService();
		waitForText(R.id.address_textview, "8 Mill Lane, Chiang Mai");
	}

	/** The references row shows only under its tab; a material without references falls back to the brand tab. */
	@Test
	public void moreBoxShowsTheChosenTabsRowOnly() throws Exception {
		DetailsFragment details = openLoadedDetails(0);
		view.findViewById(R.id.more_imageview).performClick();
		idleSecond();
		assertEquals(View.VISIBLE, view.findViewById(R.id.reference_textview).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.references_frame).getVisibility());
		// Chooses the references tab, then closes the drawer, so the next page starts with that
		// tab as the last one picked.
		view.findViewById(R.id.reference_textview).performClick();
		view.findViewById(R.id.mask_layout).performClick();
		idleSecond();

		details.getViewPager().setCurrentItem(2, false);
		final DetailFragment page = (DetailFragment) details.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + "VP".hashCode() + ":2");
		// Waits for page 2's detail, because which tabs the more box offers depends on it.
		waitFor(() -> page.getMaterialDetail() != null);
		view.findViewById(R.id.more_imageview).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.reference_textview).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.references_frame).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.more_from_brand_frame).getVisibility());
	}

	@Test
	public void brandLogoOpensTheBrandsMaterials() throws Exception {
		openLoadedDetails(0);
		view.findViewById(R.id.brand_imageview).performClick();
		GridBoardFragment grid = (GridBoardFragment) content(activity);
		// The brand logo opens the brand grid in mode 3, the same mode that openBrandContact
		// launches with.
		assertEquals(3, grid.getArguments().getInt("mode"));
		final GridView gridView = grid(grid);
		MaterialAdapter adapter = adapterOf(gridView);
		waitFor(() -> gridView.getChildCount() > 0);
		assertEquals(Arrays.asList("Granite Grey", "Marble White"), names(adapter.getItems()).subList(0, 2));
		// The brand grid's title is the brand's name.
		assertEquals("Stoneworks", ((TextView) grid.getView().findViewById(R.id.title_textview)).getText().toString());
	}
}
