package es.obdato.aplecdelcaragol.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;

/**
 * The event screen's map button: to the map tab at the event, or a toast when it has no place.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsDetailActivityTest {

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

	/** The tab host that MTabActivity keeps in its static field, with its five tabs. */
	private static TabHost tabHost() {
		Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
		TabHost host = new TabHost(owner, null);
		LinearLayout box = new LinearLayout(owner);
		TabWidget tabs = new TabWidget(owner);
		tabs.setId(android.R.id.tabs);
		FrameLayout content = new FrameLayout(owner);
		content.setId(android.R.id.tabcontent);
		box.addView(tabs);
		box.addView(content);
		host.addView(box);
		host.setup();
		for (int i = 0; i < 5; i++) {
			final View page = new View(owner);
			host.addTab(host.newTabSpec("tab" + i).setIndicator("tab" + i)
					.setContent(new TabHost.TabContentFactory() {
						public View createTabContent(String tag) {
							return page;
						}
					}));
		}
		owner.setContentView(host);
		return host;
	}

	@Test
	public void mapButtonSendsTheMapTabToTheEvent() {
		MTabActivity.tabHost = tabHost();
		EventsDetailActivity detail = open(insert("41.6176", "0.6200"));

		detail.findViewById(R.id.eventsdetail_go_map_button).performClick();

		assertEquals(MTabActivity.TAB_MAP_COLLES_INDEX, MTabActivity.tabHost.getCurrentTab());
		GeoPoint point = MTabActivity.getGeopointColla();
		assertEquals(41617600, point.getLatitudeE6());
		assertEquals(620000, point.getLongitudeE6());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void eventWithoutCoordinatesHidesTheButtonAndToasts() {
		EventsDetailActivity detail = open(insert("", ""));
		View button = detail.findViewById(R.id.eventsdetail_go_map_button);
		assertEquals(View.GONE, button.getVisibility());

		button.performClick();

		assertEquals(detail.getString(R.string.this_event_doesn_t_have_coordinates),
				ShadowToast.getTextOfLatestToast());
	}
}
