package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import wassadu.service.WassaduServiceStub;

/**
 * Starts the service stand-in on this machine, points the app at it and offers the waits that
 * the app's background loads need.
 */
public abstract class AppTest {
	protected WassaduServiceStub service;

	@Before
	public void startService() throws Exception {
		service = WassaduServiceStub.start(0);
		System.setProperty(UIHelper.SERVICE_PROPERTY, service.getEndpoint());
	}

	@After
	public void stopService() {
		service.stop();
		System.clearProperty(UIHelper.SERVICE_PROPERTY);
	}

	protected FragmentChangeActivity launch() {
		ActivityController<FragmentChangeActivity> controller =
				Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static Fragment content(FragmentChangeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
