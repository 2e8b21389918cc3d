package es.obdato.aplecdelcaragol.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;

/**
 * Starts the download of the festival data (news, events, colles and infrastructures) in
 * AplecDelcaragolService. The service answers to the given handler with one Message whose arg1 is
 * STATE_OK or STATE_KO.
 */
public class AplecDelcaragolDataDownloader {

	private Context context;
	private Handler handler;

	public AplecDelcaragolDataDownloader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Starts the service.
	 * @param refreshAll download everything, without asking the server first if it has newer data
	 * @param firstTime the app is started for the first time, or its data must be there before
	 * entering
	 */
	public void init(boolean refreshAll, boolean firstTime) {
		Intent intent = new Intent(context, AplecDelcaragolService.class);
		// The Messenger wraps the handler, so the service's worker thread can post its answer back
		// to the handler's thread.
		intent.putExtra(AplecDelcaragolApplication.EXTRA_MESSENGER, new Messenger(handler));
		intent.putExtra(AplecDelcaragolService.EXTRA_REFRESH_ALL, refreshAll);
		intent.putExtra(AplecDelcaragolService.EXTRA_FIRST_TIME, firstTime);
		// Each call queues one more intent. The IntentService handles them one at a time and
		// answers each one.
		context.startService(intent);
	}
}
