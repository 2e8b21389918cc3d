/*
 * Tests the programme tab against events stored straight through the content provider. fillStore
 * stores three events on two days before every test and keeps the Uri of the second. Each test
 * builds EventsActivity under Robolectric and reads its adapter and lsComposer fields. The adapter
 * groups rows into sections named from the day column and reports a pinned-header state per
 * position. onScroll is called by hand with a pinned TextView to see which section title that view
 * takes.
 */
package es.obdato.aplecdelcaragol.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.events.list.SKSCustomListAdapter;

/**
 * The programme tab: the events in the store, by day under "Dia NN", and a tap on one opening
 * its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

	/**
	 * Uri of Concert, the second event on the 24th, compared with the data of the intent that the
	 * tap starts.
	 */
	private Uri second;

	/** Two events on the 24th, one on the 25th, stored through the provider. */
	@Before
	public void fillStore() {
		// The times are chosen so the hours checked below can be told apart: 19:30 and 22:00 on
		// the 24th, 11:00 on the 25th.
		insert("11", "Cercavila", "2030-05-24 19:30:00", "Plaça Major");
		second = insert("12", "Concert", "2030-05-24 22:00:00", "Parc");
		insert("13", "Missa", "2030-05-25 11:00:00", "Església");
	}

	private static Uri insert(String idacte, String name, String day, String place) {
		ContentValues v = new ContentValues();
		v.put("idacte", idacte);
		v.put("name", name);
		v.put("description", "Descripció de " + name);
		v.put("day", day);
		// hour also holds the full date-time; the screens are expected to show only its hour and
		// minute, 22:00 for 2030-05-24 22:00:00.
		v.put("hour", day);
		v.put("organize", "Comissió");
		v.put("collaborates", "Ajuntament");
		v.put("place", place);
		// Empty coordinates, as nothing in these tests uses the map.
		v.put("latitude", "");
		v.put("longitude", "");
		v.put("published", "1");
		v.put("modifieddate", "2030-01-01 00:00:00");
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(AplecDelcaragolApplication.EventP.CONTENT_URI, v);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEventsByDayAndTapOpensThatEvent() {
		EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
		SKSCustomListAdapter adapter = activity.adapter;

		// One section for each distinct day, each named Dia plus the day of the month.
		assertEquals("[Dia 24, Dia 25]", Arrays.toString(adapter.getSections()));
		// The count is three, one per event; the day headers are not rows of their own.
		assertEquals(3, adapter.getCount());
		View row = activity.lsComposer.getChildAt(1);
		assertEquals("Concert", text(row, R.id.events_row_name));
		assertEquals("22:00", text(row, R.id.events_row_hour_value));
		assertEquals("Parc", text(row, R.id.events_row_place_value));

		// The adapter's item id for position 1 becomes the detail screen's Uri, which must equal
		// second.
		activity.lsComposer.performItemClick(row, 1, adapter.getItemId(1));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(second, opened.getData());

		// The detail is built from the captured intent, because Robolectric only records
		// startActivity.
		EventsDetailActivity detail = Robolectric.buildActivity(EventsDetailActivity.class, opened)
				.setup().get();
		View screen = detail.getWindow().getDecorView();
		assertEquals("Concert", text(screen, R.id.eventsdetailactivity_name));
		// The day field shows only the day of the month, 24 from 2030-05-24.
		assertEquals("24", text(screen, R.id.eventsdetailactivit_dia_value));
		assertEquals("22:00", text(screen, R.id.eventsdetailactivit_hour_value));
		assertEquals("Parc", text(screen, R.id.eventsdetailactivit_place_value));
	}

	/** Each row shows the day header only when it opens its day; the others hide it. */
	@Test
	public void onlyTheFirstRowOfEachDayShowsItsHeader() {
		EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
		String[] shown = new String[3];
		// Each of the three positions is built with no recycled view, and a hidden header is
		// recorded as -.
		for (int i = 0; i < 3; i++) {
			TextView header = (TextView) activity.adapter.getView(i, null, activity.lsComposer)
					.findViewById(R.id.list_section_header);
			shown[i] = header.getVisibility() == View.VISIBLE ? header.getText().toString() : "-";
		}
		assertEquals("[Dia 24, -, Dia 25]", Arrays.toString(shown));
	}

	/**
	 * The pinned header shows the day of the top row; the last row of a day lets the next day's
	 * header push it up.
	 */
	@Test
	public void pinnedHeaderFollowsTheTopRow() {
		EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
		SKSCustomListAdapter adapter = activity.adapter;
		// Cercavila (0) and Concert (1) fall on the 24th and Missa (2) on the 25th, so only
		// position 1 is followed by another day.
		assertEquals(SKSCustomListAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(0));
		assertEquals(SKSCustomListAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(1));
		assertEquals(SKSCustomListAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(2));

		TextView pinned = new TextView(activity);
		activity.lsComposer.setPinnedHeaderView(pinned);
		// With 2 as the first visible row, 1 visible and 3 in all, Missa is on top, so the pinned
		// view takes Dia 25.
		adapter.onScroll(activity.lsComposer, 2, 1, 3);
		assertEquals("Dia 25", pinned.getText().toString());
		// After scrolling back to position 0, the pinned view reads Dia 24, so its text is set
		// again on each scroll.
		adapter.onScroll(activity.lsComposer, 0, 3, 3);
		assertEquals("Dia 24", pinned.getText().toString());
	}
}
