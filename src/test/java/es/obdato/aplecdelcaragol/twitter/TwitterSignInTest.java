/*
 * Walks the Twitter sign-in end to end. LoginTwitter's button starts a browser VIEW intent; the
 * test fetches that URL from StandInServer without following redirects to get the callback, then
 * builds MTabActivity with the callback, which must store the token, secret and logged-in flags in
 * the default SharedPreferences and start a START_TWITTER activity. Those steps end
 * asynchronously, so each is awaited with Host.waitFor before its result is read.
 */
package es.obdato.aplecdelcaragol.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.host.Host;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

/**
 * Job 8: sign-in through the browser and back to the tabs, which store the access token and
 * relaunch to show the festival's tweets.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {

	@Test
	public void signInEndsOnTheFestivalTweets() throws Exception {
		StandInServer.start();
		// ShadowApplication keeps the intents started from any of the app's activities, so the
		// browser intent and the relaunch can both be read here.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// The login button sends the browser to the sign-in page of a new request token
		LoginTwitter login = Robolectric.buildActivity(LoginTwitter.class).setup().get();
		login.findViewById(R.id.buttonLogin).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it.
		Host.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return app.peekNextStartedActivity() != null;
			}
		});
		Intent browser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://api.twitter.com/oauth/authenticate?oauth_token="));

		// The browser's step: the sign-in page sends it to the app's callback
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the callback address is read from the Location header
		// instead of being opened.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		// The callback must be TWITTER_CALLBACK_URL followed by a query, which carries what the
		// tabs exchange for the access token.
		assertTrue(callback, callback.startsWith(ConstantValues.TWITTER_CALLBACK_URL + "?"));

		// The callback's VIEW intent: the tabs exchange the verifier and relaunch
		Robolectric.buildActivity(MTabActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup();
		Host.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return app.peekNextStartedActivity() != null;
			}
		});
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The token itself is the failure message, so a wrong prefix shows the value received.
		assertTrue(prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, ""),
				prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "").startsWith("1980-"));
		assertTrue(prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "").length() > 0);
		assertTrue(prefs.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false));
		assertTrue(prefs.getBoolean(TwittListActivity.LOGUED_TWITTER, false));
		// Only peeked, so the START_TWITTER intent stays queued for openNextStartedActivity below.
		assertEquals("START_TWITTER", app.peekNextStartedActivity().getAction());

		// The relaunched tabs open the list of the stand-in's tweets
		Host.openNextStartedActivity();
		Activity list = Host.openNextStartedActivity();
		assertEquals(TwittListActivity.class, list.getClass());
		final ListView rows = (ListView) list.findViewById(R.id.ListViewId);
		// The adapter is awaited rather than read at once, because the tweets arrive
		// asynchronously.
		Host.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return rows.getAdapter() != null;
			}
		});
		assertEquals(3, rows.getAdapter().getCount());
		// Row 1 is the second of the three tweets, read as user name and text.
		assertEquals("Marta Puig|Primera llauna de caragols de l'any amb la colla #aplec", row(rows, 1));
	}

	/**
	 * Builds the row through getView with no recycled view and joins its user name and message
	 * with "|".
	 */
	private static String row(ListView rows, int i) {
		android.view.View row = rows.getAdapter().getView(i, null, rows);
		return ((TextView) row.findViewById(R.id.username)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.message)).getText();
	}

}
