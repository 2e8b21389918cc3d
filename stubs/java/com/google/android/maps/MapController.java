/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps API v1 (Android add-on),
 * which no registry serves: only the members the app calls.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/**
	 * Sets the zoom level and returns it.
	 */
	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return zoomLevel;
	}

	/**
	 * Centres the map on the point; this stand-in moves there at once, without animation.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
