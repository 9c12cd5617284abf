/*
 * Plain stand-in for Google Analytics' Tracker: logs each hit with its screen name, sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	public static final String TAG = "Tracker";
	private final String config;
	private String screenName;

	Tracker(String config) {
		this.config = config;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, config + " " + screenName + " " + hit);
	}
}
