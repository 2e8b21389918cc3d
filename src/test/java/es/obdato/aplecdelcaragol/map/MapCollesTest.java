/*
 * Builds the two map screens from rows inserted through the app's content resolver and checks
 * their overlays, bubbles and touch handling. Each test inserts colla, event or infrastructure
 * rows with the helpers, opens MapColles or MapInfrastructures through a full lifecycle with the
 * main looper idled, then inspects the MapView's overlay list or taps a point and looks for its
 * bubble among the map's child views. MTabActivity keeps the hand-over point in static state, so
 * setUp clears it before every test; a point left set would recentre the map of the next screen
 * opened.
 */
package es.obdato.aplecdelcaragol.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.EventP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.InfrastructureP;
import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.colles.CollesDetailactivity;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The map tab and the infrastructures map, built from the store. */
@RunWith(RobolectricTestRunner.class)
public class MapCollesTest {

	/**
	 * Takes alternating column names and values, so the argument count must be even: with an odd
	 * count the last i + 1 reads past the array and throws. Every value is put as a String, and
	 * the insert goes through the application's resolver, the same provider the map screens read.
	 */
	private static void insert(Uri uri, String... columnsAndValues) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			v.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	/**
	 * Fills every column but id, name and position with fixed text; passing empty lat and lng
	 * gives a row with no location, which the screens are expected to leave off the map.
	 */
	private static void colla(String id, String name, String lat, String lng) {
		insert(CollaP.CONTENT_URI, CollaP.ID_COLLA, id, CollaP.NAME, name, CollaP.FOUNDEDIN, "1990",
				CollaP.PRESIDENT, "P", CollaP.DESCRIPTION, "D", CollaP.HISTORY, "H", CollaP.PHOTO1, "",
				CollaP.PHOTO4, "", CollaP.PHOTO5, "", CollaP.LATITUDE, lat, CollaP.LONGITUDE, lng);
	}

	/**
	 * The day is fixed, so only id, name and position differ between events.
	 */
	private static void event(String id, String name, String lat, String lng) {
		insert(EventP.CONTENT_URI, EventP.ID_ACTE, id, EventP.NAME, name, EventP.DESCRIPTION, "D",
				EventP.DAY, "2030-05-24 10:00:00", EventP.COLLABORATES, "", EventP.LATITUDE, lat,
				EventP.LONGITUDE, lng);
	}

	/**
	 * setup() takes the activity through create, start and resume; idling the main looper
	 * afterwards runs whatever the screen posted during those steps, so its overlays are in place
	 * before any assertion.
	 */
	private static <A extends Activity> A open(Class<A> cls) {
		A activity = Robolectric.buildActivity(cls).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static MapView mapView(Activity activity) {
		return (MapView) activity.findViewById(R.id.mapview);
	}

	/**
	 * Counts rather than finds, because a screen can hold several overlays of one type, such as
	 * the route segments or a second colla overlay for the location marker.
	 */
	private static int count(MapView map, Class<?> cls) {
		int n = 0;
		for (Overlay o : map.getOverlays()) {
			if (cls.isInstance(o)) n++;
		}
		return n;
	}

	/**
	 * Returns the first overlay of the class, or null when there is none; callers use size() on it
	 * straight away, so a missing overlay fails as a NullPointerException.
	 */
	private static <T> T overlay(MapView map, Class<T> cls) {
		for (Overlay o : map.getOverlays()) {
			if (cls.isInstance(o)) return cls.cast(o);
		}
		return null;
	}

	/** A finger tap just above the point, where its pin is drawn. */
	private static void tap(MapView map, String lat, String lng) {
		// GeoPoint takes microdegrees, so "41.614650" becomes 41614650 and "0.636950" becomes
		// 636950; the projection then gives the pixel the map draws that point at.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
				(int) (Double.parseDouble(lng) * 1E6)), null);
		long t = SystemClock.uptimeMillis();
		// Down and up share x and a y five pixels above the point, with the up 50 ms after the
		// down, so the map sees one short tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// Idling lets anything the tap posted run before the caller looks for a bubble.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bubble on the map, by the text it shows. */
	private static View bubble(MapView map, String text) {
		// Bubbles are looked for only among the map's direct children; children with no
		// bubbleTextTop view are skipped, and contentEquals compares the shown CharSequence
		// without turning it into a String.
		for (int i = 0; i < map.getChildCount(); i++) {
			TextView top = (TextView) map.getChildAt(i).findViewById(R.id.bubbleTextTop);
			if (top != null && text.contentEquals(top.getText())) return map.getChildAt(i);
		}
		return null;
	}

	@Before
	public void setUp() {
		// Without this, a point set by an earlier test and never consumed would centre the next
		// map opened.
		MTabActivity.setGeopointColla(null);
	}

	/**
	 * Three collas and three events are stored, one of each with empty coordinates; two markers
	 * per overlay shows that rows without a position are dropped. The expected centre latitude,
	 * 41614551, is none of the inserted points, so it comes from the screen itself.
	 */
	@Test
	public void mapTabShowsStoreMarkersAndBubbleOpensColla() {
		colla("10", "Colla Sense Lloc", "", "");
		colla("11", "Colla Els Bovers", "41.614900", "0.635000");
		colla("12", "Colla Caragol Blanc", "41.614650", "0.636950");
		event("21", "Pregó", "41.614920", "0.634805");
		event("22", "Concert", "", "");
		event("23", "Esmorzar", "41.614706", "0.635213");

		MapColles activity = open(MapColles.class);
		MapView map = mapView(activity);
		assertEquals(41614551, map.getMapCenter().getLatitudeE6());
		assertEquals(21, map.getZoomLevel());
		assertEquals(2, overlay(map, MyItemizedCollesOverlay.class).size());
		assertEquals(2, overlay(map, MyItemizedEventsOverlay.class).size());
		assertEquals(7, overlay(map, MyItemizedStreetLabelsOverlay.class).size());

		// Tapping above Colla Caragol Blanc's pin opens its bubble; clicking the bubble must start
		// CollesDetailactivity with extra idcolla set to the row's id string, "12".
		tap(map, "41.614650", "0.636950");
		View bubble = bubble(map, "Colla Caragol Blanc");
		assertNotNull(bubble);
		bubble.performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CollesDetailactivity.class.getName(), started.getComponent().getClassName());
		assertEquals("12", started.getStringExtra("idcolla"));
	}

	@Test
	public void routeIsTheLineStringPlacemarkOfTotKml() throws Exception {
		// The document holds a Point placemark before the LineString one; the handler has to pick
		// the LineString's coordinates, trimmed at both ends but keeping the inner newline and
		// indentation, as the expected string shows.
		String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>Inici</name><Point><coordinates>1,2,0</coordinates></Point></Placemark>"
				+ "<Placemark><LineString><coordinates>\n 0.1,41.1,0\n 0.2,41.2,0\n</coordinates></LineString></Placemark>"
				+ "</Document></kml>";
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		NavigationSaxHandler handler = new NavigationSaxHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(kml)));
		assertEquals("0.1,41.1,0\n 0.2,41.2,0", handler.getParsedData().getRoutePlacemark().getCoordinates());

		// tot.kml has 8 points: a start mark, then a segment and a mark per further point
		MapView map = mapView(open(MapColles.class));
		assertEquals(1 + 7 + 7, count(map, RouteOverlay.class));
	}

	@Test
	public void locationFixAddsRedMarkerAndYouToggleCentresOnIt() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the activity is built, so the provider is already on when the
		// screen starts asking for fixes.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MapColles> controller = Robolectric.buildActivity(MapColles.class).setup();
		MapColles activity = controller.get();
		// The map is left for another screen and shown again before the fix.
		controller.pause().resume();
		MapView map = mapView(activity);
		ToggleButton you = (ToggleButton) activity.findViewById(R.id.tb_you);

		// The toggle's listener runs only when its state changes, so it is unchecked again here;
		// otherwise the second setChecked(true), after the fix, would not reach the listener.
		you.setChecked(true);
		assertEquals(activity.getString(R.string.the_device_still_hasn_t_found_you_location),
				ShadowToast.getTextOfLatestToast());
		you.setChecked(false);

		// The count is taken after the pause and resume, so the assertion below shows the fix adds
		// exactly one colla overlay.
		int before = count(map, MyItemizedCollesOverlay.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.6150);
		fix.setLongitude(0.6360);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(before + 1, count(map, MyItemizedCollesOverlay.class));
		// The marker for the fix is the last overlay added: 41.6150 degrees is 41615000
		// microdegrees.
		MyItemizedCollesOverlay red = (MyItemizedCollesOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		assertEquals(1, red.size());
		assertEquals(41615000, red.createItem(0).getPoint().getLatitudeE6());

		// Once a fix is known, checking the toggle centres the map on it instead of showing the
		// toast.
		you.setChecked(true);
		assertEquals(41615000, map.getMapCenter().getLatitudeE6());
	}

	@Test
	public void pointHandedOverCentresTheMapOnce() {
		// The point, 41.614900 and 0.635000 in microdegrees, is handed over before the screen
		// opens; the screen centres on it and then clears the static field, so the next screen
		// opened keeps its own centre.
		MTabActivity.setGeopointColla(new GeoPoint(41614900, 635000));
		assertEquals(635000, mapView(open(MapColles.class)).getMapCenter().getLongitudeE6());
		assertNull(MTabActivity.getGeopointColla());
	}

	@Test
	public void infrastructuresMapShowsMarkerAndBubblePerInfrastructure() {
		// Three infrastructures, the second with empty coordinates, give two markers; tapping
		// Lavabos' position shows a bubble with its name.
		insert(InfrastructureP.CONTENT_URI, InfrastructureP.IDINFRASTRUCTURE, "1", InfrastructureP.NAME,
				"Punt d'informació", InfrastructureP.LATITUDE, "41.614800", InfrastructureP.LONGITUDE, "0.635600");
		insert(InfrastructureP.CONTENT_URI, InfrastructureP.IDINFRASTRUCTURE, "2", InfrastructureP.NAME,
				"Sense lloc", InfrastructureP.LATITUDE, "", InfrastructureP.LONGITUDE, "");
		insert(InfrastructureP.CONTENT_URI, InfrastructureP.IDINFRASTRUCTURE, "3", InfrastructureP.NAME,
				"Lavabos", InfrastructureP.LATITUDE, "41.615000", InfrastructureP.LONGITUDE, "0.636800");

		MapView map = mapView(open(MapInfrastructures.class));
		assertEquals(2, overlay(map, MyItemizedInfrastructuresOverlay.class).size());

		tap(map, "41.615000", "0.636800");
		assertNotNull(bubble(map, "Lavabos"));
	}
}
