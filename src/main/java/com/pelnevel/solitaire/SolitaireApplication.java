package com.pelnevel.solitaire;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: it keeps the list of the app's activities that are alive (created and not yet
 * destroyed), oldest first, for the SFL library.
 */
public class SolitaireApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static final List<Activity> aliveActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		aliveActivities.clear();
		registerActivityLifecycleCallbacks(this);
	}

	public static List<Activity> getAliveActivityList() {
		return aliveActivities;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { aliveActivities.add(activity); }

	public void onActivityDestroyed(Activity activity) { aliveActivities.remove(activity); }

	public void onActivityStarted(Activity activity) { }

	public void onActivityResumed(Activity activity) { }

	public void onActivityPaused(Activity activity) { }

	public void onActivityStopped(Activity activity) { }

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
