/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps API v1 (Android add-on),
 * which no registry serves: only the members the app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity of a screen that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Tells whether the screen shows route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
