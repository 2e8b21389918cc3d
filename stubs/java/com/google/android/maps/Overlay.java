/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps API v1 (Android add-on),
 * which no registry serves: only the members the app calls, plus onTap for taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the map; the MapView draws its overlays in list order and hands touches
 * and taps to them, the last one first.
 */
public abstract class Overlay {

	/**
	 * Draws the overlay; the MapView calls it twice per frame, the shadow pass first.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A touch on the map; true when the overlay consumed it.
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/**
	 * A tap on the map at the point p; true when the overlay handled it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
