package com.game.lxsdk.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Keeps open SDK screens by name, so another screen can close them. */
public class ActivityTaskManager {
	private static ActivityTaskManager instance;
	private final Map<String, Activity> activities = new HashMap<String, Activity>();

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/** Finishes the screen kept under this name and forgets it. */
	public void removeActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}
}
