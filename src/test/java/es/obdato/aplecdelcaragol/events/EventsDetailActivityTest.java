/*
 * Tests EventsDetailActivity: where its map button leads with and without coordinates, and that it
 * closes for an id not in the store. insert stores one event, with id 7 and the coordinates given,
 * and open starts the detail screen on a Uri. The map test goes through MTabActivity, so the
 * button can switch the tab, and then reads back the MapView of the map tab.
 */
package es.obdato.aplecdelcaragol.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.MapView;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.host.Host;

/**
 * The event screen's map button: to the map tab at the event, or a toast when it has no place.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsDetailActivityTest {

	/**
	 * Only some columns are set; latitude and longitude come as strings, and an empty pair means
	 * the event has no place.
	 */
	private static Uri insert(String latitude, String longitude) {
		ContentValues v = new ContentValues();
		v.put("idacte", "7");
		v.put("name", "Cercavila");
		v.put("description", "Pels carrers");
		v.put("day", "2030-05-24 19:30:00");
		v.put("hour", "2030-05-24 19:30:00");
		v.put("collaborates", "Ajuntament");
		v.put("latitude", latitude);
		v.put("longitude", longitude);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(AplecDelcaragolApplication.EventP.CONTENT_URI, v);
	}

	private static EventsDetailActivity open(Uri event) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsDetailActivity.class)
				.setData(event);
		return Robolectric.buildActivity(EventsDetailActivity.class, intent).setup().get();
	}

	/**
	 * Through MTabActivity's tabs: the map tab, shown once before, is centred on the event after
	 * its map button.
	 */
	@Test
	public void mapButtonCentresTheMapTabOnTheEvent() throws Exception {
		// These values read back below as exact whole numbers: 41617600 and 620000.
		insert("41.6176", "0.6200");
		MTabActivity tabs = Robolectric.buildActivity(MTabActivity.class, new Intent("NONE")).setup().get();
		// The map tab is shown once first, so its activity and MapView exist before the event
		// screen switches to it.
		tabs.getTabHost().setCurrentTab(MTabActivity.TAB_MAP_COLLES_INDEX);
		tabs.getTabHost().setCurrentTab(MTabActivity.TAB_EVENTS_INDEX);
		// Going back to the programme tab makes EventsActivity the current child, with the single
		// stored event at position 0.
		EventsActivity programme = (EventsActivity) tabs.getLocalActivityManager().getCurrentActivity();
		View row = programme.adapter.getView(0, null, programme.lsComposer);
		programme.lsComposer.performItemClick(row, 0, programme.adapter.getItemId(0));
		// The detail screen is opened on its own, from the start that Robolectric recorded.
		EventsDetailActivity detail = (EventsDetailActivity) Host.openNextStartedActivity();

		detail.findViewById(R.id.eventsdetail_go_map_button).performClick();

		// One click both finishes the detail screen and selects the map tab.
		assertTrue(detail.isFinishing());
		assertEquals(MTabActivity.TAB_MAP_COLLES_INDEX, tabs.getTabHost().getCurrentTab());
		MapView map = (MapView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mapview);
		// The centre is kept in microdegrees: 41.6176 times 1,000,000 is 41617600, and 0.6200
		// gives 620000.
		assertEquals(41617600, map.getMapCenter().getLatitudeE6());
		assertEquals(620000, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void anEventThatIsNotStoredClosesTheScreen() {
		// Id 999 names no row stored in this test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsDetailActivity.class)
				.setData(ContentUris.withAppendedId(AplecDelcaragolApplication.EventP.CONTENT_URI, 999));
		// Only create is run, so the screen must be finishing before it ever starts.
		assertTrue(Robolectric.buildActivity(EventsDetailActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void eventWithoutCoordinatesHidesTheButtonAndToasts() {
		EventsDetailActivity detail = open(insert("", ""));
		View button = detail.findViewById(R.id.eventsdetail_go_map_button);
		// With empty coordinates the button is GONE from the start.
		assertEquals(View.GONE, button.getVisibility());

		// performClick still runs the listener of a hidden view, so the toast path can be checked.
		button.performClick();

		assertEquals(detail.getString(R.string.this_event_doesn_t_have_coordinates),
				ShadowToast.getTextOfLatestToast());
	}
}
