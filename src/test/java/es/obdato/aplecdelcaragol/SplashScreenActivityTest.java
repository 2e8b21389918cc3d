/*
 * Checks how SplashScreenActivity starts under Robolectric, with and without a network. With
 * StandInServer started, the activity is set up and Host.runStartedServices runs every
 * IntentService it queued, then drains the main looper. The first test then reads the provider
 * tables through count and row, and checks that the splash finished and started MTabActivity. With
 * no active network, no service is queued, and the second test drives the error dialog through a
 * pause and resume and then a click on its positive button.
 */
package es.obdato.aplecdelcaragol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.EventP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.InfrastructureP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.NewsPieceP;
import es.obdato.aplecdelcaragol.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Job 1: the start downloads the festival data into the local store, then opens the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void downloadsEverythingThenOpensTheTabs() throws Exception {
		// Started before any service is run, so the download inside runStartedServices has a
		// server to reach.
		StandInServer.start();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

		// Robolectric only records startService, so the download runs here after setup; the looper
		// drain inside this call delivers what the service posted back before the assertions read
		// the store.
		Host.runStartedServices();
		AplecDelcaragolApplication app = (AplecDelcaragolApplication) splash.getApplication();
		// The application object the activity holds is the same one getInstance returns.
		assertSame(app, app.getInstance());

		// The tables hold what the stand-in server's data files hold
		assertEquals(3, count(NewsPieceP.CONTENT_URI));
		assertEquals(4, count(EventP.CONTENT_URI));
		assertEquals(3, count(CollaP.CONTENT_URI));
		assertEquals(3, count(InfrastructureP.CONTENT_URI));
		// row joins the chosen columns of the first match with |, so four columns give four
		// fields.
		assertEquals("Colla La Regina|http://server.example/img/colles/escut-2.png|7|41.615100",
				row(CollaP.CONTENT_URI, "name, shield, votes, latitude", "idColla = ?", "2"));
		// The two empty fields after the date are latitude and longitude stored as empty strings;
		// a SQL NULL would read back as the text null through StringBuilder.append.
		assertEquals("Concert de nit|2027-05-21 23:30:00||",
				row(EventP.CONTENT_URI, "name, day, latitude, longitude", "idacte = ?", "102"));
		assertEquals("Primers auxilis|41.614300|0.635400",
				row(InfrastructureP.CONTENT_URI, "name, latitude, longitude", "idinfrastructure = ?", "2"));

		// Finishing and the queued intent together show that the splash handed over to the tabs.
		assertTrue(splash.isFinishing());
		// getNextStartedActivity takes the intent off Robolectric's queue, so it can be read only
		// once.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutConnectionAndEmptyTablesTheDialogClosesTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		// A null active network is how the shadow ConnectivityManager reports no connection; it is
		// set before setup so the activity's start already sees it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		SplashScreenActivity splash = controller.get();

		// No service was queued, so nothing tried to download.
		assertEquals(null, shadowOf(app).getNextStartedService());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Leaving the app for a moment and coming back keeps the dialog, the only way out.
		controller.pause().resume();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.it_has_been_not_possible_to_download_the_data_at_this_time),
				shadowOf(dialog).getMessage().toString());
		// Until its button is pressed, the dialog keeps the activity open.
		assertFalse(splash.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main looper before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// Closing starts nothing, so the tabs are never opened.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * Counts every row of the table behind uri, with no projection or selection; the cursor is
	 * closed before returning.
	 */
	static int count(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The columns of the first row that matches, joined by "|". */
	static String row(Uri uri, String columns, String selection, String arg) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The projection comes from splitting columns on comma-space, so callers must separate
		// names exactly that way; "name, shield" becomes two columns.
		Cursor c = resolver.query(uri, columns.split(", "), selection, new String[] { arg }, null);
		StringBuilder out = new StringBuilder();
		// Only the first match is read; with no match the result is the empty string.
		if (c.moveToNext()) {
			// The separator goes before every value but the first, so three columns a, b and c
			// give a|b|c.
			for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? "|" : "").append(c.getString(i));
		}
		c.close();
		return out.toString();
	}
}
