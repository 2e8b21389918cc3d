package es.obdato.aplecdelcaragol.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.EventP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.InfrastructureP;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.NewsPieceP;
import es.obdato.aplecdelcaragol.colles.CollaSync;
import es.obdato.aplecdelcaragol.events.EventSync;
import es.obdato.aplecdelcaragol.infrastructures.InfrastructureSync;
import es.obdato.aplecdelcaragol.news.NewsPieceSync;

/**
 * Downloads the news, events, colles and infrastructures into the local database, one after the
 * other, on the service's worker thread. When it ends it sends one Message to the messenger of
 * the intent: arg1 is STATE_OK, or STATE_KO if any step failed.
 */
public class AplecDelcaragolService extends IntentService {

	private static final String TAG = AplecDelcaragolService.class.getName();

	// claus dels extres amb els flags
	public static final String EXTRA_REFRESH_ALL = "es.obdato.aplec.EXTRA_REFRESH_ALL";
	public static final String EXTRA_FIRST_TIME = "es.obdato.aplec.EXTRA_FIRST_TIME";

	public AplecDelcaragolService() {
		super("AplecDelcaragolService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Every intent must carry EXTRA_MESSENGER, because messenger.send below has no null check.
		Messenger messenger = intent.getParcelableExtra(AplecDelcaragolApplication.EXTRA_MESSENGER);
		boolean refreshAll = intent.getBooleanExtra(EXTRA_REFRESH_ALL, false);

		// One message for the whole run. Its arg1 is set once, on success or on the first failure.
		Message msg = Message.obtain();
		// Steps run in order, and an exception in any one skips the rest. A news failure therefore
		// leaves the other tables as they were.
		try {
			// The news feed has no check: it is always downloaded again
			NewsPieceSync newsPieceSync = new NewsPieceSync(this);
			newsPieceSync.downloadData(AplecDelcaragolApplication.URL_SERVER);
			newsPieceSync.useData(NewsPieceP.CONTENT_URI);

			// Without refresh all, each table is downloaded only when the server has newer data
			EventSync eventSync = new EventSync(this);
			// With refreshAll set, the short-circuit || skips checkDataTodownload entirely.
			if (refreshAll || eventSync.checkDataTodownload(null)) {
				eventSync.downloadData(null);
				eventSync.useData(EventP.CONTENT_URI);
			}

			CollaSync collaSync = new CollaSync(this);
			if (refreshAll || collaSync.checkDataTodownload(null)) {
				collaSync.downloadData(null);
				collaSync.useData(CollaP.CONTENT_URI);
			}

			InfrastructureSync infrastructureSync = new InfrastructureSync(this);
			if (refreshAll || infrastructureSync.checkDataTodownload(null)) {
				infrastructureSync.downloadData(null);
				infrastructureSync.useData(InfrastructureP.CONTENT_URI);
			}

			msg.arg1 = AplecDelcaragolApplication.STATE_OK;
		} catch (Exception e) {
			Log.e(TAG, "Error downloading the data", e);
			msg.arg1 = AplecDelcaragolApplication.STATE_KO;
		}

		// Sent on both outcomes. A failed send is only logged, and the service still ends
		// normally.
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "The answer could not be sent", e);
		}
	}
}
