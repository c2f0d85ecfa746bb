// Stand-in for Google Analytics' Tracker (analytics service, not served): logs each hit instead of sending it.
package com.google.analytics.tracking.android;

import java.util.Map;

import android.util.Log;

public class Tracker {

	public static final String TAG = "GAv3";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, trackingId + " " + hit);
	}
}
