package es.obdato.aplecdelcaragol.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host piece: what Android's system does between the app's parts and Robolectric leaves undone.
 * Robolectric records startService/startActivity without running anything; here each started
 * IntentService is run, and each started activity can be opened, as Android would.
 */
public final class Host {

	private Host() {
	}

	/** Runs every IntentService started so far, then delivers what it posted to the main thread. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		// The queue is read again each pass, so services started by a service also run.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// Starts of other service types are taken off the queue and not run.
			if (IntentService.class.isAssignableFrom(cls)) {
				// Runs on the test thread: create, one handleIntent, then destroy.
				Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent)
						.create().handleIntent().destroy();
			}
		}
		// Delivers what the services posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the next activity that the app started, as Android would, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity openNextStartedActivity() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) return null;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume. The idle after it runs what
		// they posted.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Idles the main thread until cond holds (work done on other threads posts its result back to
	 * it); fails when it does not within 10 seconds.
	 */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 400 rounds of 25 ms each, which is 10 seconds.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** What a screen shows: the texts of its visible views, in order, one line each. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), out, "  ");
		return out.toString();
	}

	private static void describe(View view, StringBuilder out, String indent) {
		// Views that are not visible are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TabWidget) {
			out.append(indent).append("[tabs]\n");
		} else if (view instanceof ListView) {
			// Lists show only their count, but their children are still walked below.
			out.append(indent).append("[list of ").append(((ListView) view).getCount()).append("]\n");
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) out.append(indent).append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children keep the same indent, so the output is flat.
			for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, indent);
		}
	}
}
