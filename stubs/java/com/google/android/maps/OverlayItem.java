/*
 * Stand-in for com.google.android.maps.OverlayItem of the Google Maps API v1 (Android add-on),
 * which no registry serves: only the members the app calls.
 */
package com.google.android.maps;

/**
 * One item of an ItemizedOverlay: its point, title and snippet.
 */
public class OverlayItem {

	private final GeoPoint point;

	private final String title;

	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
