/*
 * Drives MTabActivity under Robolectric. openMenu touches the fifth tab and returns the dialog
 * that appears, and the tests read its rows or click them and check which activity is started. A
 * last test checks that the HistoryActivity spinner changes the text shown.
 */
package es.obdato.aplecdelcaragol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.about.AboutActivity;
import es.obdato.aplecdelcaragol.about.HistoryActivity;
import es.obdato.aplecdelcaragol.host.Host;
import es.obdato.aplecdelcaragol.map.MapInfrastructures;
import es.obdato.aplecdelcaragol.twitter.LoginTwitter;
import es.obdato.aplecdelcaragol.twitter.TwittListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: a touch on the fifth tab opens the Aplec menu; each item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class AplecMenuTest {

	@Test
	public void eachItemOpensItsScreen() throws Exception {
		MTabActivity tabs = Robolectric.buildActivity(MTabActivity.class, new Intent("NONE")).setup().get();

		AlertDialog menu = openMenu(tabs);
		ListView rows = menu.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each title is read by asking the adapter for that row's view, as the list would when
			// drawing it.
			titles.add(((TextView) rows.getAdapter().getView(i, null, rows)).getText().toString());
		}
		assertEquals(Arrays.asList("Twitter", "Infraestructures", "Història", "Sobre l'Aplec"), titles);

		List<Class<?>> opened = new ArrayList<Class<?>>();
		// The menu is opened again before each click, so every click acts on a fresh dialog and
		// starts one activity. With no Twitter preference set, item 0 is expected to open
		// LoginTwitter.
		for (int i = 0; i < 4; i++) {
			shadowOf(openMenu(tabs)).clickOnItem(i);
			opened.add(Host.openNextStartedActivity().getClass());
		}
		assertEquals(Arrays.<Class<?>>asList(LoginTwitter.class, MapInfrastructures.class, HistoryActivity.class,
				AboutActivity.class), opened);
	}

	@Test
	public void signedInTheTwitterItemOpensTheTweetList() throws Exception {
		MTabActivity tabs = Robolectric.buildActivity(MTabActivity.class, new Intent("NONE")).setup().get();
		// commit writes the preference before the click, so the Twitter item must find the user
		// signed in and open the tweet list instead of LoginTwitter.
		PreferenceManager.getDefaultSharedPreferences(tabs).edit()
				.putBoolean(TwittListActivity.LOGUED_TWITTER, true).commit();

		shadowOf(openMenu(tabs)).clickOnItem(0);

		assertEquals(TwittListActivity.class, Host.openNextStartedActivity().getClass());
	}

	@Test
	public void historyShowsTheChosenEntry() throws Exception {
		Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		String[] entries = history.getResources().getStringArray(R.array.array_history);
		TextView text = (TextView) history.findViewById(R.id.textView);
		assertEquals(entries[0], text.getText().toString());

		((Spinner) history.findViewById(R.id.historySpinner)).setSelection(2);
		// Idling the main looper runs the work queued by setSelection, so the listener has updated
		// the text before the check.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(entries[2], text.getText().toString());
	}

	/** Touches the fifth tab, as a finger does, and returns the menu shown. */
	private static AlertDialog openMenu(MTabActivity tabs) {
		long now = SystemClock.uptimeMillis();
		// Sends an ACTION_DOWN at (1, 1), with no meta state, to the child at index 4. The looper
		// is then idled so the menu it brings up is showing before the latest dialog is read.
		tabs.getTabHost().getTabWidget().getChildAt(4)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
