/*
 * Application subclass that hands out Google Analytics trackers set up from the tracker XML
 * resource.
 */
package com.dralalio.fx.appstudio.android.wassadu.application;

import android.app.Application;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class WassaduApplication extends Application{
	/**
	 * Each call builds a new Tracker, and calls are serialized on the application object.
	 */
	public synchronized Tracker getTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

		Tracker t = analytics.newTracker(R.xml.tracker);
		return t;
	}
}
