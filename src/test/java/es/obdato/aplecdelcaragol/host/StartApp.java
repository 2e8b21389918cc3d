package es.obdato.aplecdelcaragol.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start: launches the app as Android does, under Robolectric (the Application from the
 * manifest, then the launcher), with the stand-in server up; runs each service it starts and
 * opens each activity it starts until the tabs show, printing what each screen shows.
 * Run by name: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the launch, so the app's first requests find the server listening.
		StandInServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		System.out.println(Host.describe(screen));
		Host.runStartedServices();
		// Each pass opens the activity the last screen started; the loop ends once no started
		// activity is waiting.
		while ((screen = Host.openNextStartedActivity()) != null) {
			// Idling runs work posted during setup, so the printout shows the screen as it stands
			// after it.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(Host.describe(screen));
			if (screen instanceof MTabActivity) {
				// The tab host runs each tab as a child activity; the current one is the tab on
				// show.
				Activity tab = ((MTabActivity) screen).getLocalActivityManager().getCurrentActivity();
				System.out.println("current tab: " + Host.describe(tab));
			}
		}
		System.out.println("analytics page views: " + GoogleAnalyticsTracker.getInstance().getPageViews());
	}
}
