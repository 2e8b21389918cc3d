package es.obdato.aplecdelcaragol.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host piece: Android's LocalActivityManager, which runs a tab's activity inside its TabActivity.
 * Robolectric has no activity thread to do it, so each tab's activity is created, started and
 * resumed here, and its window handed to the TabHost, which adds the decor view itself.
 */
@Implements(LocalActivityManager.class)
public class ChildActivityManager {

	/**
	 * Keyed by tab id, with one held child per tab.
	 */
	private final Map<String, ActivityController<? extends Activity>> activities =
			new HashMap<String, ActivityController<? extends Activity>>();
	/**
	 * The intent each tab was last started with, compared by filterEquals.
	 */
	private final Map<String, Intent> intents = new HashMap<String, Intent>();
	private ActivityController<? extends Activity> current;
	/** The tab activity is paused, and so is the child shown. */
	private boolean paused;

	/**
	 * As Android's: the child shown before is paused; the tab's held child is kept for the same
	 * intent, and destroyed and created anew for another intent or one with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> held = activities.get(id);
		// Leaving another tab pauses its child, unless the parent already has. The child stays
		// held and is not stopped.
		if (current != null && current != held) {
			if (!paused) current.pause();
			current = null;
		}
		// filterEquals compares action, data, type, class and categories but not extras, so a
		// change of extras alone keeps the child.
		if (held != null && (!intent.filterEquals(intents.get(id))
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			// Pauses only a shown, running child, so pause is never called twice.
			if (held == current && !paused) held.pause();
			held.stop().destroy();
			held = null;
		}
		if (held == null) {
			held = Robolectric.buildActivity(activityClass(intent), intent);
			held.create().start().postCreate(null);
			// While the parent is paused, the new child waits for dispatchResume to resume it.
			if (!paused) held.resume();
			activities.put(id, held);
		} else if (held != current && !paused) {
			held.resume();
		}
		intents.put(id, intent);
		current = held;
		// The TabHost adds this window's decor view itself.
		return held.get().getWindow();
	}

	/** As Android's: the tab activity's pause reaches the child shown. */
	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && !paused) current.pause();
		// Set even with no child shown, so a child started later is not resumed.
		paused = true;
	}

	/** As Android's: the tab activity's resume reaches the child shown. */
	@Implementation
	protected void dispatchResume() {
		if (current != null && paused) current.resume();
		paused = false;
	}

	@Implementation
	protected Activity getActivity(String id) {
		// null for a tab id never started.
		return activities.containsKey(id) ? activities.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Needs an explicit component; an implicit intent fails on getComponent().
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
