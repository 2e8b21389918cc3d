/*
 * Shows a satellite map with a route read from the bundled KML asset, markers for colles and
 * events loaded from content providers, street labels, and the device's own position. onCreate
 * checks which location providers are enabled, registers a listener for each, then adds overlays
 * in a fixed order: path segments, colles, events, street labels. It finally centres on a colla
 * position handed over through MTabActivity, or on the default point. Listeners are removed in
 * onPause and registered again in onResume. The position overlay is built lazily on the first fix,
 * and the toggle button pans to that fix.
 */
package es.obdato.aplecdelcaragol.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.colles.Colla;
import es.obdato.aplecdelcaragol.colles.CollesDetailactivity;
import es.obdato.aplecdelcaragol.customviews.MyMapView;
import es.obdato.aplecdelcaragol.events.Event;
import es.obdato.aplecdelcaragol.events.EventsDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressLint("NewApi")
public class MapColles extends MapActivity implements Camera.OnZoomChangeListener{

	public MyMapView mapView = null;

	private MyItemizedCollesOverlay collesOverlay = null;

	/**
	 * Built on the first location fix with the red marker, no colles and no bubble, and reused for
	 * every later fix.
	 */
	private MyItemizedCollesOverlay myPositionOverlay = null;

	private MyItemizedStreetLabelsOverlay streetsOverlay = null;

	private MyItemizedEventsOverlay eventsOverlay = null;

	private ArrayList<Colla> arrColles = null;

	private ArrayList<Event> arrEvents = null;

	private MapController mc;

	private GeoPoint center;

	private List<Overlay> listOfOverlays;

	/**
	 * Stays null until a listener reports a location; the toggle button checks it before panning.
	 */
	private GeoPoint myGeoPointPosition = null;

	private Drawable markerGreen = null;

	private Drawable markerRed = null;

	private Drawable markerBlue = null;

	/**
	 * Read once in onCreate; it decides whether the GPS listener is created at all.
	 */
	private boolean gps_enabled;

	private boolean network_enabled;

	private LocationManager locationManager = null;

	/**
	 * Non-null only if its provider was enabled in onCreate; onPause and onResume skip any
	 * listener that is still null.
	 */
	private MyLocationListener locationManagerListenergps = null;

	private MyLocationListener locationManagerListenerNetwork = null;

	/**
	 * Passed as the minimum distance argument of requestLocationUpdates, so updates need at least
	 * 1 m of movement.
	 */
	private static final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 1; // meters

	private static final long MINIMUM_TIME_BETWEEN_UPDATE = 1000; // milliseconds

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mapview);

		// Page tracking
		((AplecDelcaragolApplication) getApplication()).getTracker().trackPageView(AplecDelcaragolApplication.GOOGLE_ANALYTICS_CATEGORIA_MAPA);

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// If the provider check throws, the flag keeps its default false and no listener is
		// registered for that provider.
		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {}
		try {
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {}

		// don't start listeners if no provider is enabled
		if (gps_enabled) {
			locationManagerListenergps = new MyLocationListener();
			// Removed in onPause and registered again in onResume.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE,
					MINIMUM_DISTANCECHANGE_FOR_UPDATE, locationManagerListenergps);
		}

		if (network_enabled) {
			locationManagerListenerNetwork = new MyLocationListener();
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE,
					MINIMUM_DISTANCECHANGE_FOR_UPDATE, locationManagerListenerNetwork);
		}

		mapView = (MyMapView) findViewById(R.id.mapview);

		mc = mapView.getController();
		mapView.setSatellite(true);
		mapView.setBuiltInZoomControls(true);

		// The list is emptied before any overlay is added, so the route segments from
		// preparePathOverlay come first and are drawn beneath the markers added after them.
		listOfOverlays = mapView.getOverlays();
		listOfOverlays.clear();

		// Allow all operations on the main thread
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		markerGreen = getResources().getDrawable(R.drawable.pingreen);
		// Puts the pin's bottom centre on the point: a 20x30 drawable gets bounds (-10, -30, 10,
		// 0), so its tip marks the location.
		markerGreen.setBounds(-markerGreen.getIntrinsicWidth() / 2, -markerGreen.getIntrinsicHeight(), markerGreen.getIntrinsicWidth() / 2, 0);

		markerRed = getResources().getDrawable(R.drawable.pinred);
		markerRed.setBounds(-markerRed.getIntrinsicWidth() / 2, -markerRed.getIntrinsicHeight(), markerRed.getIntrinsicWidth() / 2, 0);

		markerBlue = getResources().getDrawable(R.drawable.pinblue);
		markerBlue.setBounds(-markerBlue.getIntrinsicWidth() / 2, -markerBlue.getIntrinsicHeight(), markerBlue.getIntrinsicWidth() / 2, 0);

		((ToggleButton) findViewById(R.id.tb_you)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (myGeoPointPosition != null) {
						mc.animateTo(myGeoPointPosition);
					} else {
						Toast.makeText(MapColles.this, R.string.the_device_still_hasn_t_found_you_location, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Unchecking the button returns the map to the default centre and zoom.
					setCenter();
				}
			}
		});

		preparePathOverlay();

		// Colles overlay
		arrColles = getColles();

		// The overlay drops colles with an empty latitude or longitude, so not every row from
		// getColles gets a marker.
		collesOverlay = new MyItemizedCollesOverlay(mapView, markerGreen, arrColles, true, this);
		
		collesOverlay.setBubbleTapListener(new MyItemizedCollesOverlay.OnBubbleTappedListener() {
			public void onBubbleTapped(String collaId) {
				Intent iColla = new Intent(MapColles.this, CollesDetailactivity.class);
				iColla.putExtra("idcolla", collaId);
				startActivityForResult(iColla, 100);
			}
		});
		// Used as the bubble's y offset in its MapView.LayoutParams, which places the bubble 150
		// px above the point.
		collesOverlay.setVerticalOffset(-150);

		mapView.getOverlays().add(collesOverlay);

		//Events overlay
		arrEvents = getEvents();
		eventsOverlay = new MyItemizedEventsOverlay(mapView, markerBlue, arrEvents, true, this);
		eventsOverlay.setBubbleEventsTapListener(new MyItemizedEventsOverlay.OnBubbleEventsTappedListener() {
			public void onBubbleEventTapped(String eventId) {
				Intent iEvent = new Intent(MapColles.this, EventsDetailActivity.class);
				iEvent.putExtra("idevent", eventId);
				startActivityForResult(iEvent, 100);
			}
		});
		eventsOverlay.setVerticalOffset(-150);

		mapView.getOverlays().add(eventsOverlay);

		// Streets overlay
		streetsOverlay = new MyItemizedStreetLabelsOverlay(mapView, getResources().getDrawable(R.drawable.thumb), false, this);
		mapView.getOverlays().add(streetsOverlay);

		// A position handed over through a static field on MTabActivity; it is cleared after use
		// so a later onCreate falls back to the default centre.
		if (MTabActivity.getGeopointColla() != null) {
			setColla(MTabActivity.getGeopointColla());
			MTabActivity.setGeopointColla(null);
		} else
			setCenter();
	}

	public void preparePathOverlay() {
	    SAXParserFactory sxpf = SAXParserFactory.newInstance();
	    SAXParser sp;
	    try {
	      sp = sxpf.newSAXParser();
	      XMLReader xr = sp.getXMLReader();
	      
		NavigationSaxHandler navSaxHandler = new NavigationSaxHandler();
		xr.setContentHandler(navSaxHandler);
		// The KML is read from the app's assets and parsed by NavigationSaxHandler; the parsed
		// data set supplies the route placemark for drawPath.
		InputSource is = new InputSource(this.getAssets().open("tot.kml", AssetManager.ACCESS_UNKNOWN));
	      xr.parse(is);
	      is.getByteStream().close();

		NavigationDataSet ds = navSaxHandler.getParsedData();
		drawPath(ds, Color.parseColor("#add331"),mapView);
	    } catch (ParserConfigurationException e) {
	      e.printStackTrace();
	    } catch (SAXException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
		  e.printStackTrace();
	    }
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Centers the map on the default location
	 */
	private void setCenter() {
		// Parsed and scaled to microdegrees: 41.614551978323135 * 1E6 truncates to 41614551 in the
		// int cast.
		String[] latLng = { "41.614551978323135", "0.6356513500213623" };
		double lat = Double.parseDouble(latLng[0]);
		double lng = Double.parseDouble(latLng[1]);
		center = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mc.setCenter(center);
		// setColla uses the same zoom level 21, and both are above the level 20 at which colla
		// labels start to appear.
		mc.setZoom(21);
	}

	/**
	 * Centers the map on the given colla position
	 */
	private void setColla(GeoPoint gp) {
		mc.setCenter(gp);
		mc.setZoom(21);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while paused; onResume registers the same listener objects again.
		if (locationManagerListenergps != null)
			locationManager.removeUpdates(locationManagerListenergps);
		if (locationManagerListenerNetwork != null)
			locationManager.removeUpdates(locationManagerListenerNetwork);
	}

	/**
	 * Columns are read by fixed index, so these must match the order of CollaP.PROJECTION.
	 */
	private ArrayList<Colla> getColles() {
		ArrayList<Colla> colles = new ArrayList<Colla>();
		// Queries every row with no selection or sort, so the order of the colles, and of their
		// markers, is whatever the provider returns.
		Cursor fData = getContentResolver().query(AplecDelcaragolApplication.CollaP.CONTENT_URI, AplecDelcaragolApplication.CollaP.PROJECTION, null, null, null);
		// The cursor starts before the first row, so an empty result leaves the list empty.
		while (fData.moveToNext()) {
			Colla colla = new Colla();
			colla.setId_colla(fData.getString(AplecDelcaragolApplication.CollaP.ID_COLLA_INDEX));
			colla.setName(fData.getString(AplecDelcaragolApplication.CollaP.NAME_INDEX));
			colla.setFoundedin(fData.getString(AplecDelcaragolApplication.CollaP.FOUNDEDIN_INDEX));
			colla.setPresident(fData.getString(AplecDelcaragolApplication.CollaP.PRESIDENT_INDEX));
			colla.setShield(fData.getString(AplecDelcaragolApplication.CollaP.SHIELD_INDEX));
			colla.setDescription(fData.getString(AplecDelcaragolApplication.CollaP.DESCRIPTION_INDEX));
			colla.setHistory(fData.getString(AplecDelcaragolApplication.CollaP.HISTORY_INDEX));
			colla.setPhoto1(fData.getString(AplecDelcaragolApplication.CollaP.PHOTO1_INDEX));
			colla.setPhoto2(fData.getString(AplecDelcaragolApplication.CollaP.PHOTO2_INDEX));
			colla.setPhoto3(fData.getString(AplecDelcaragolApplication.CollaP.PHOTO3_INDEX));
			colla.setPhoto4(fData.getString(AplecDelcaragolApplication.CollaP.PHOTO4_INDEX));
			colla.setPhoto5(fData.getString(AplecDelcaragolApplication.CollaP.PHOTO5_INDEX));
			colla.setLatitude(fData.getString(AplecDelcaragolApplication.CollaP.LATITUDE_INDEX));
			colla.setLongitude(fData.getString(AplecDelcaragolApplication.CollaP.LONGITUDE_INDEX));
			colla.setPublished(fData.getString(AplecDelcaragolApplication.CollaP.PUBLISHED_INDEX));
			colles.add(colla);
		}
		fData.close();
		return colles;
	}
	
	private ArrayList<Event> getEvents() {
		ArrayList<Event> events = new ArrayList<Event>();
		Cursor fData = getContentResolver().query(AplecDelcaragolApplication.EventP.CONTENT_URI, AplecDelcaragolApplication.EventP.PROJECTION, null, null, null);
		while (fData.moveToNext()) {
			Event event = new Event();
			event.setId_event(fData.getString(AplecDelcaragolApplication.EventP.ID_ACTE_INDEX));
			event.setName(fData.getString(AplecDelcaragolApplication.EventP.NAME_INDEX));
			event.setLatitude(fData.getString(AplecDelcaragolApplication.EventP.LATITUDE_INDEX));
			event.setLongitude(fData.getString(AplecDelcaragolApplication.EventP.LONGITUDE_INDEX));
			// An event is listed only when both coordinates are non-empty, so the event overlay
			// never gets an event without a position.
			if (event.getLatitude().length() > 0 && event.getLongitude().length() > 0)
				events.add(event);
		}
		fData.close();
		return events;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering a listener again replaces its earlier registration.
		if (locationManagerListenergps != null)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE,
					MINIMUM_DISTANCECHANGE_FOR_UPDATE, locationManagerListenergps);
		if (locationManagerListenerNetwork != null)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE,
					MINIMUM_DISTANCECHANGE_FOR_UPDATE, locationManagerListenerNetwork);
	}

	@Override
	protected void onDestroy() {
		// Send pending tracking data
		((AplecDelcaragolApplication) getApplication()).getTracker().dispatch();
		super.onDestroy();
	}
	
	/** Overlay for routeonly */
	public void drawPath(NavigationDataSet navSet, int color, MapView mapView) {

		// If the caller passes #6C8715, it is swapped for #4D8EE4; the #add331 from
		// preparePathOverlay passes through unchanged.
		if (color == Color.parseColor("#6C8715")) {
			color = Color.parseColor("#4D8EE4");
		}

		Collection<Overlay> overlaysToAddAgain = new ArrayList<Overlay>();
		Iterator<Overlay> iter = mapView.getOverlays().iterator();

		// Save existing Overlays
		Overlay o;
		while (iter.hasNext()) {
			o = iter.next();

			// Compares by class name, so only overlays whose class is exactly RouteOverlay are
			// left out of the saved collection.
			if (!RouteOverlay.class.getName().equals(o.getClass().getName())) {
				overlaysToAddAgain.add(o);
			}
		}
		mapView.getOverlays().addAll(overlaysToAddAgain);

		// Parse geopoints-string to geopoints-array
		String tempRoutePoints = navSet.getRoutePlacemark().getCoordinates();

		if (tempRoutePoints != null && tempRoutePoints.trim().length() > 0) {
			// KML coordinates are whitespace-separated tuples "lng,lat,height"; "0.63,41.61,0
			// 0.64,41.62,0" yields two pairs.
			String[] pairs = tempRoutePoints.trim().split("\\s+");
			String[] lngLat = pairs[0].split(",");// lngLat[0]=longitude
													// lngLat[1]=latitude
													// lngLat[2]=height
			if (lngLat.length < 3) {
				// When the first tuple has fewer than three parts, the start point is taken from
				// the second tuple instead.
				lngLat = pairs[1].split(",");// if 1st pair is bad.
			}

			try {
				// Drawpath
				GeoPoint gp1;
				// Latitude is part [1] and longitude part [0]: "0.63,41.61,0" gives
				// GeoPoint(41610000, 630000).
				GeoPoint gp2 = new GeoPoint(
						(int) (Double.parseDouble(lngLat[1]) * 1E6),
						(int) (Double.parseDouble(lngLat[0]) * 1E6));
				// Adds a zero-length RouteOverlay at the start point before any segment is drawn.
				Overlay startTempRoute = new RouteOverlay(gp2, gp2, 1);
				mapView.getOverlays().add(startTempRoute);
				for (int i = 1; i < pairs.length; i++)
				{
					lngLat = pairs[i].split(",");
					
					// At this point gp1 and gp2 are the same point, so the positivity checks apply
					// to the previous point. When they fail, or a tuple has fewer than two parts,
					// gp2 keeps its previous value.
					gp1 = gp2; // the previous point
					if (lngLat.length >= 2
							&& gp1.getLatitudeE6() > 0 && gp1.getLongitudeE6() > 0
							&& gp2.getLatitudeE6() > 0 && gp2.getLongitudeE6() > 0) {
						gp2 = new GeoPoint(
								(int) (Double.parseDouble(lngLat[1]) * 1E6),
								(int) (Double.parseDouble(lngLat[0]) * 1E6));
						// A point whose latitude is exactly 22200000 microdegrees gets no segment
						// drawn to it, but it still becomes the previous point for the next tuple.
						if (gp2.getLatitudeE6() != 22200000) {
							Overlay routeOverlay = new RouteOverlay(gp1, gp2, 2, color);
							mapView.getOverlays().add(routeOverlay);
						}
					}
					
					// Every tuple, drawn or not, also adds a zero-length RouteOverlay at the
					// current gp2.
					Overlay rOverlay = new RouteOverlay(gp2,gp2, 3);
					mapView.getOverlays().add(rOverlay);
				}
			} catch (NumberFormatException e1) {
				// Malformed coordinates: stop drawing the path
			}
		}

		mapView.setEnabled(true);
	}
	
	public class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {
			// The overlay is created with a null colles list, so its constructor adds no items and
			// skips populate; items come only from addOverlayItem.
			if (myPositionOverlay == null)
				myPositionOverlay = new MyItemizedCollesOverlay(mapView, markerRed, null, false, MapColles.this);
			if (location != null) {
				// Converts degrees to microdegrees with truncation, e.g. latitude 41.6145519
				// becomes 41614551.
				myGeoPointPosition = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				OverlayItem overlayitem = new OverlayItem(myGeoPointPosition, null, null);
				// Clearing before adding keeps exactly one position item, the latest fix.
				myPositionOverlay.clear();
				myPositionOverlay.addOverlayItem(overlayitem);
				mapView.getOverlays().add(myPositionOverlay);
				// postInvalidate requests a redraw without needing to be called on the UI thread.
				mapView.postInvalidate();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
	}

	

}
