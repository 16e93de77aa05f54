/*
 * Opens the TV room's local database into TeaSDK.localDB when the process starts. It tracks every
 * created, not yet destroyed activity through lifecycle callbacks, so exit() can finish them
 * together.
 */
package com.norveren.tv.room;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norveren.sdk.LocalDB;
import com.norveren.sdk.TeaSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: opens the local database, and keeps its open activities so that exit() can
 * close them all.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static MyApplication instance;

	private List<Activity> mActivities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		instance = this;
		// This runs before any activity is created, so screens can use TeaSDK.localDB from their
		// own onCreate.
		TeaSDK.localDB = new LocalDB(this);
		registerActivityLifecycleCallbacks(this);
	}

	/** Finishes every open activity. */
	public void exit() {
		// Iterates a copy so that removals by onActivityDestroyed cannot change the list during
		// the loop; finish only asks each activity to close.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		mActivities.add(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		mActivities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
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
