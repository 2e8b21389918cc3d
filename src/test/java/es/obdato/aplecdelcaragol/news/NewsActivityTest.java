/*
 * Fills the news table with NewsPieceSync against StandInServer, then opens NewsActivity on that
 * store and checks its list and the detail screen a row tap opens. downloadData runs before
 * useData, which takes the downloaded feed into the store under NewsPieceP.CONTENT_URI.
 */
package es.obdato.aplecdelcaragol.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.IntentService;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.NewsPieceP;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.host.Host;
import es.obdato.aplecdelcaragol.service.AplecDelcaragolService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The news job: the stand-in feed downloaded into the store, the tab lists its titles, a tap opens
 * the piece.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@Test
	public void listsTheFeedTitlesAndATapOpensThePiece() throws Exception {
		StandInServer.start();
		// Only create() is called, so the service's own work never runs; it is there to give the
		// sync its context.
		IntentService service = Robolectric.buildIntentService(AplecDelcaragolService.class).create().get();
		NewsPieceSync sync = new NewsPieceSync(service);
		sync.downloadData(AplecDelcaragolApplication.URL_SERVER);
		sync.useData(NewsPieceP.CONTENT_URI);

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Each row is read through getView with no recycled view, so the titles come from the
		// adapter and not from a laid-out list.
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.news_row_textview)).getText().toString());
		}
		assertEquals(Arrays.asList("Tot a punt per a l'Aplec", "Horaris dels autobusos", "La cursa del caragol"), titles);

		// A click on position 1 must open the second title listed; Host.openNextStartedActivity
		// then builds the activity that click started.
		list.performItemClick(adapter.getView(1, null, list), 1, adapter.getItemId(1));
		Activity detail = Host.openNextStartedActivity();
		assertEquals(NewsPieceDetailActivity.class, detail.getClass());
		assertEquals("Horaris dels autobusos",
				((TextView) detail.findViewById(R.id.newspiecedetail_title)).getText().toString());
		// The description keeps its line breaks as "\n" between the three sentences.
		assertEquals("Hi haurà autobusos cada mitja hora.\nSortida des de l'estació.\nTornada fins a les dues.",
				((TextView) detail.findViewById(R.id.newspiecedetaildescription)).getText().toString());
	}
}
