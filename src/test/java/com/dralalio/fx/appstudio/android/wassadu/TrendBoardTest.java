/*
 * Robolectric tests of the trend board reached from the home page's first trend category. They
 * check how each trend type opens: a pdf is downloaded under a progress dialog and handed to
 * MuPDFActivity, a video goes to the YouTube app or else to WebViewActivity, and an image is
 * downloaded for ImageViewActivity. They also cover downloads that fail while the service is
 * stopped, and downloads that end after the user has left the board.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import com.artifex.mupdf.MuPDFActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.ImageViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.WebViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.TrendByCatAdapter;
import com.dralalio.fx.appstudio.android.wassadu.fragment.TrendBoardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class TrendBoardTest extends AppTest {
	private FragmentChangeActivity activity;

	/** Taps the home page's first trend category and returns its board once its trends are in. */
	private GridView openBoard() throws Exception {
		activity = launch();
		final HListView categories = (HListView) activity.findViewById(R.id.trend_listview);
		// waitFor fails after 15 seconds unless exactly two categories are laid out, and later
		// exactly three trends.
		waitFor(() -> categories.getChildCount() == 2);
		tapItem(categories, 0);
		TrendBoardFragment board = (TrendBoardFragment) content(activity);
		final GridView grid = grid(board);
		waitFor(() -> grid.getChildCount() == 3);
		return grid;
	}

	/**
	 * Every download tap must show a ProgressDialog at once, or the cast and assertion fail. The
	 * wait then ends whether the download succeeded or failed.
	 */
	private ProgressDialog tapAndDownload(GridView grid, int position) throws Exception {
		grid.performItemClick(grid.getChildAt(position), position, 0);
		final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor(() -> !dialog.isShowing());
		return dialog;
	}

	@Test
	public void trendsOpenByTheirType() throws Exception {
		GridView grid = openBoard();
		TrendByCatAdapter adapter = adapterOf(grid);
		assertEquals("pdf", adapter.getItem(0).getType());
		// A pull while the last pull's load still waits lists the trends once.
		CountDownLatch gate = holdBackground();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) content(activity).getView().findViewById(R.id.swipe_container);
		pull(swipe);
		pull(swipe);
		gate.countDown();
		awaitBackground();
		idle();
		assertEquals(3, adapter.getCount());

		tapAndDownload(grid, 0);
		List<ShadowLog.LogItem> progress = ShadowLog.getLogsForTag("progress");
		// Only the entry before the last one under the progress tag is checked.
		assertEquals("100", progress.get(progress.size() - 2).msg);
		File pdf = new File(activity.getFilesDir(), "colour-report.pdf");
		Intent book = shadowOf(activity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(pdf.getAbsolutePath(), book.getData().getPath());
		// ISO-8859-1 maps each byte to one char, so the file's first four bytes are compared as
		// they are.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// Already downloaded: it opens at once.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(pdf.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent video = shadowOf(activity).getNextStartedActivity();
		// By default Robolectric records any started intent, so the YouTube app's intent is
		// accepted here.
		assertEquals("com.google.android.youtube", video.getComponent().getPackageName());
		assertEquals(adapter.getItem(1).getFileName(), video.getDataString());
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, so the same tap now falls back to WebViewActivity with the
		// video's URL as the url extra.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(adapter.getItem(1).getFileName(), web.getStringExtra("url"));

		tapAndDownload(grid, 2);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(new File(activity.getFilesDir(), "colour-board.png").getAbsolutePath(), image.getStringExtra("url"));
		assertTrue(new File(image.getStringExtra("url")).length() > 0);
	}

	@Test
	public void aFailedDownloadClosesItsDialogAndOpensNothing() throws Exception {
		GridView grid = openBoard();
		// With the service gone, both downloads fail, and their dialogs must still close.
		stopService();
		tapAndDownload(grid, 0);
		assertFalse(new File(activity.getFilesDir(), "colour-report.pdf").exists());
		tapAndDownload(grid, 2);
		// Runs any results still posted to the main looper before checking that no activity was
		// started.
		idle();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aDownloadEndingAfterTheBoardWasLeftOpensNothing() throws Exception {
		GridView grid = openBoard();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Back leaves the board while the download is still running. The file is still written,
		// but no reader is started for it.
		back(activity);
		waitFor(() -> !dialog.isShowing());
		assertTrue(new File(activity.getFilesDir(), "colour-report.pdf").exists());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
