/*
 * Application singleton that keeps a list of registered activities in registration order, so they
 * can be found, checked for top position or finished together. onCreate sets the static INSTANCE,
 * so getInstance returns null before the application is created. exitApp first removes every
 * SettingsActivity and InitializeBaseActivity from the list and then finishes everything still
 * listed. As a result, those screens stay open but are no longer tracked.
 */
package com.huawei.KoBackup.base;

import android.app.Activity;
import android.app.Application;

import com.huawei.KoBackup.base.activity.InitializeBaseActivity;
import com.huawei.KoBackup.base.activity.SettingsActivity;

import java.util.ArrayList;

public class KoBackupBaseApplication extends Application {
	private static KoBackupBaseApplication INSTANCE = null;

	/**
	 * Registered activities in order, oldest first; isTopActivity treats the last element as the
	 * top.
	 */
	private ArrayList activityStack;

	public static KoBackupBaseApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (INSTANCE == null) {
			INSTANCE = this;
		}
		if (activityStack == null) {
			activityStack = new ArrayList();
		}
	}

	public void finishAllActivities() {
		if (activityStack != null) {
			// Activities are finished newest first, and the list is then cleared so it holds no
			// references to finished activities.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = (Activity) activityStack.get(i);
				activity.finish();
			}
			activityStack.clear();
		}
	}

	public void exitApp() {
		KoBackupBaseApplication app = getInstance();
		ArrayList activityList = app.getActivities();

		// With a null or empty list, exitApp does nothing at all.
		if (activityList != null && !activityList.isEmpty()) {
			ArrayList wantToFinishList = new ArrayList();
			for (Object object : activityList) {
				Activity activity = (Activity) object;
				if (activity instanceof SettingsActivity) {
					wantToFinishList.add(activity);
				}
				if (activity instanceof InitializeBaseActivity) {
					wantToFinishList.add(activity);
				}
			}

			if (!wantToFinishList.isEmpty()) {
				for (Object activity : wantToFinishList) {
					Activity wantToFinish = (Activity) activity;
					// Removing these before finishAllActivities spares them. For example, with
					// [Settings, A, B], A and B are finished and the Settings screen keeps running
					// untracked.
					app.unregisterActivity(wantToFinish);
				}
			}
			app.finishAllActivities();
		}
	}

	public void registerActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.add(activity);
		}
	}

	public void unregisterActivity(Activity activity) {
		if (activityStack != null) {
			// ArrayList.remove(Object) drops only the first match, so an activity registered twice
			// stays listed once.
			if (activityStack.contains(activity)) {
				activityStack.remove(activity);
			}
		}
	}

	public ArrayList getActivities() {
		return activityStack;
	}

	public boolean isTopActivity(Activity activity) {
		// contains() being true guarantees the list is non-empty, so size() - 1 is a valid index
		// when the last element is compared.
		return activityStack != null && activityStack.contains(activity)
				&& ((Activity) activityStack.get(activityStack.size() - 1)).equals(activity);
	}

	public boolean hasActivities() {
		return activityStack != null && activityStack.size() > 0;
	}
}
