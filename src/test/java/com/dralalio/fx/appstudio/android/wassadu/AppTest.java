package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import it.sephiroth.android.library.widget.HListView;
import wassadu.service.WassaduServiceStub;

/**
 * Starts the service stand-in on this machine and points the app at it, then drives the app as a
 * user would: launches, taps, drags, and waits for its background loads.
 */
public abstract class AppTest {
	/**
	 * One stand-in for all tests, on one port: loads that a test leaves running then still end, and
	 * don't hold up the next test's loads (AsyncTasks run one at a time).
	 */
	private static WassaduServiceStub service;
	private static int port;
	protected ActivityController<FragmentChangeActivity> controller;
	private NetworkInfo network;

	@Before
	public void startService() throws Exception {
		if (service == null) {
			service = WassaduServiceStub.start(port);
			port = URI.create(service.getEndpoint()).getPort();
		}
		System.setProperty(UIHelper.SERVICE_PROPERTY, service.getEndpoint());
	}

	/**
	 * Forgets the animations that an earlier test left running: Robolectric drops the main looper's
	 * messages between tests, and nineoldandroids schedules no frames while it counts any as running.
	 */
	@Before
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	/** Takes the service away until startService, or the next test, brings it back. */
	protected static void stopService() {
		service.stop();
		service = null;
	}

	protected FragmentChangeActivity launch() {
		controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static void back(FragmentChangeActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected static Fragment content(FragmentChangeActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Takes the network away, or gives back the one it took. */
	protected void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	/** Runs the main looper, a frame at a time, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Waits until a list has loaded the pages that its shown rows ask for. */
	protected static void waitForPaging(final Callable<Boolean> loading) throws Exception {
		do {
			waitFor(() -> !loading.call());
			idle();
		} while (loading.call());
	}

	/**
	 * Waits until the AsyncTasks started so far have run in the background (they run one at a time),
	 * leaving their results on the main looper.
	 */
	protected static void awaitBackground() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.execute(done::countDown);
		assertTrue("background done", done.await(15, TimeUnit.SECONDS));
	}

	/** Holds back the AsyncTasks started from now on until the returned latch counts down. */
	protected static CountDownLatch holdBackground() {
		final CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				gate.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static void touch(View view, float fromX, float fromY, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Taps the shown item of a horizontal list, counted from the first one shown. */
	protected static void tapItem(HListView list, int shown) {
		View child = list.getChildAt(shown);
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getHeight() / 2f;
		touch(list, x, y, x, y);
	}

	/**
	 * Pulls the layout down, as far as its height, and waits until its spinner stops again. The
	 * layout tells its listener at the end of a view animation, which Robolectric does not play, so
	 * the listener is called here as that end would.
	 */
	protected static void pull(final SwipeRefreshLayout layout) throws Exception {
		touch(layout, layout.getWidth() / 2f, 5, layout.getWidth() / 2f, layout.getHeight() - 5);
		assertTrue("refresh started", layout.isRefreshing());
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		waitFor(() -> !layout.isRefreshing());
	}

	/** The app's own adapter behind a grid's animation wrapper. */
	@SuppressWarnings("unchecked")
	protected static <T> T adapterOf(GridView grid) {
		return (T) ((BaseAdapterDecorator) grid.getAdapter()).getDecoratedBaseAdapter();
	}

	protected static GridView grid(Fragment fragment) {
		return (GridView) fragment.getView().findViewById(R.id.gridview1);
	}

	protected static List<String> names(List<? extends Object> items) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			names.add((String) item.getClass().getMethod("getName").invoke(item));
		}
		return names;
	}
}
