/*
 * Drives AplecDelcaragolDataDownloader against StandInServer, runs the services it starts with
 * Host.runStartedServices, and checks the store through the content resolver and the answers
 * posted to a Handler. The tests expect one answer per download, carried in msg.arg1 and collected
 * in order. setUp starts the server before each test; tearDown turns failing off so a failing
 * server does not carry into the next test.
 */
package es.obdato.aplecdelcaragol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.EventP;
import es.obdato.aplecdelcaragol.host.Host;
import es.obdato.aplecdelcaragol.infrastructures.InfrastructureSync;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The download service: the check before each table, its one answer, and the store it fills. */
@RunWith(RobolectricTestRunner.class)
public class AplecDelcaragolServiceTest {

	private final List<Integer> answers = new ArrayList<Integer>();
	/**
	 * The handler is bound to the main looper, so answers are added only when that looper runs its
	 * messages.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answers.add(msg.arg1);
		}
	};
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		StandInServer.failing = false;
	}

	private void download(boolean refreshAll) throws Exception {
		// init only starts the work; running the started services afterwards fills the store
		// before this method returns.
		new AplecDelcaragolDataDownloader(RuntimeEnvironment.getApplication(), handler).init(refreshAll, false);
		Host.runStartedServices();
	}

	private String collaName(String idColla) {
		// Expects exactly one row for the id: on an empty cursor moveToNext returns false and
		// getString throws.
		Cursor c = resolver.query(CollaP.CONTENT_URI, new String[] { "name" }, "idColla = ?", new String[] { idColla }, null);
		c.moveToNext();
		String name = c.getString(0);
		c.close();
		return name;
	}

	@Test
	public void withoutRefreshAllATableIsDownloadedOnlyWhenTheServerHasNewerData() throws Exception {
		// A full download fills every table; the local rename after it is the marker that shows
		// whether the next run overwrote the table.
		download(true);
		ContentValues local = new ContentValues();
		local.put("name", "Local name");
		resolver.update(CollaP.CONTENT_URI, local, "idColla = ?", new String[] { "1" });

		// Same data on the server: it does not answer "higher", the table is left as it is
		download(false);
		assertEquals("Local name", collaName("1"));

		// Stored data older than the server's: "higher", the table is downloaded again
		local.put("modifieddate", "2020-01-01 00:00:00");
		resolver.update(CollaP.CONTENT_URI, local, null, null);
		download(false);
		assertEquals("Colla Els Bovers", collaName("1"));

		// Three downloads give three STATE_OK answers, including the run that left the table as it
		// was.
		assertEquals(List.of(AplecDelcaragolApplication.STATE_OK, AplecDelcaragolApplication.STATE_OK,
				AplecDelcaragolApplication.STATE_OK), answers);
	}

	@Test
	public void answersKoWhenTheServerFails() throws Exception {
		// A failing server ends the download with a single STATE_KO answer.
		StandInServer.failing = true;
		download(true);
		assertEquals(List.of(AplecDelcaragolApplication.STATE_KO), answers);
	}

	@Test
	public void withoutNetworkTheInfrastructuresSayConnectivity() throws Exception {
		// With no active network both calls must throw ConnectivityException; null arguments are
		// enough because the test expects the exception from each.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		InfrastructureSync sync = new InfrastructureSync(Robolectric.buildService(AplecDelcaragolService.class).create().get());
		try {
			sync.checkDataTodownload(null);
			fail();
		} catch (ConnectivityException expected) {
		}
		try {
			sync.downloadData(null);
			fail();
		} catch (ConnectivityException expected) {
		}
	}

	@Test
	public void providerServesTheProgrammeAndDetailQueries() throws Exception {
		download(true);

		// EventsActivity: one row per day through the GROUP BY that closes the WHERE parenthesis
		Cursor days = resolver.query(EventP.CONTENT_URI, new String[] { "_id", " strftime('%d',day )" },
				" 1=1 ) GROUP BY (strftime('%m-%d', day)", null, "day");
		assertEquals(2, days.getCount());
		days.moveToNext();
		assertEquals("21", days.getString(1));
		days.close();

		// The detail screens read one row through its item URI
		Cursor item = resolver.query(ContentUris.withAppendedId(CollaP.CONTENT_URI, 3), CollaP.PROJECTION, null, null, null);
		assertEquals(1, item.getCount());
		item.moveToNext();
		assertEquals("Colla Caragol Blanc", item.getString(CollaP.NAME_INDEX));
		item.close();
		assertEquals(CollaP.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(CollaP.CONTENT_URI, 3)));
	}
}
