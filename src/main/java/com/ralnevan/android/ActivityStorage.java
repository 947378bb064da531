/*
 * Keeps one process-wide instance that is registered for the application's activity lifecycle
 * callbacks. initialize records the activity it is given, each later resume replaces it, and
 * destroying the current activity clears it. Listeners are kept in the order added, without
 * duplicates. getInstance throws until initialize has run at least once.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the application's activities: which one is current, and tells its listeners when one
 * resumes or is destroyed.
 */
public class ActivityStorage implements Application.ActivityLifecycleCallbacks {
	public interface ActivityListener {
		void onResume(Activity activity);

		void onDestroy(Activity activity);
	}

	private static ActivityStorage instance;
	private final Application application;
	private final List<ActivityListener> listeners = new ArrayList<ActivityListener>();
	private Activity currentActivity;

	private ActivityStorage(Application application) {
		this.application = application;
	}

	/**
	 * A new instance is built and registered only when there is none yet or the activity belongs
	 * to a different Application, so repeated calls from the same app register the callbacks once.
	 * The given activity becomes current right away, even before its first resume.
	 */
	static void initialize(Activity activity) {
		if (instance == null || instance.application != activity.getApplication()) {
			instance = new ActivityStorage(activity.getApplication());
			activity.getApplication().registerActivityLifecycleCallbacks(instance);
		}
		instance.currentActivity = activity;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * The message points to Ralnevan.initialize(), which is the public call that leads to
	 * initialize here.
	 */
	public static ActivityStorage getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Ralnevan.initialize() has not been called.");
		}
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void addListener(ActivityListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ActivityListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
		// A copy, so a listener may remove itself while being told.
		for (ActivityListener listener : new ArrayList<ActivityListener>(listeners)) {
			listener.onResume(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (ActivityListener listener : new ArrayList<ActivityListener>(listeners)) {
			listener.onDestroy(activity);
		}
		// Cleared only when the destroyed activity is the current one, so destroying a background
		// activity leaves the resumed one in place. Listeners are told before the reset.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
