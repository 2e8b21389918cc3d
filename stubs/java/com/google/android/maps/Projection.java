/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps API v1 (Android add-on),
 * which no registry serves: only the members the app calls, plus fromPixels for taps.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Translates between points on the map and pixels of the MapView.
 */
public interface Projection {

	/**
	 * Pixel of the view where the point lies; fills and returns out (a new Point when null).
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * Point of the map under the pixel (x, y) of the view.
	 */
	GeoPoint fromPixels(int x, int y);

	/**
	 * How many pixels the given meters span at the equator at the current zoom.
	 */
	float metersToEquatorPixels(float meters);
}
