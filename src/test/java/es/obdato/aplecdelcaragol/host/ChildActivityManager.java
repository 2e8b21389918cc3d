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

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private final Map<String, Intent> intents = new HashMap<String, Intent>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity activity = activities.get(id);
		if (activity == null || !intent.filterEquals(intents.get(id))) {
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity(activityClass(intent), intent);
			activity = controller.create().start().postCreate(null).resume().get();
			activities.put(id, activity);
			intents.put(id, intent);
		}
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
