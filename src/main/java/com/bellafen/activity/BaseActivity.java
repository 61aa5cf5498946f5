package com.bellafen.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Every screen registers itself in the shared AtyContainer while it
 * exists, so that exiting the app can finish all open screens at once.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once created; onDestroy takes it out again.
		AtyContainer.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AtyContainer.getInstance().removeActivity(this);
	}

	/**
	 * Holds the open screens. Screens that do not extend BaseActivity (HomeActivity) add and
	 * remove themselves.
	 */
	public static class AtyContainer {

		private static final AtyContainer instance = new AtyContainer();

		private final List<Activity> activityStack = new ArrayList<Activity>();

		private AtyContainer() {
		}

		public static AtyContainer getInstance() {
			return instance;
		}

		public synchronized void addActivity(Activity activity) {
			// The contains check keeps each screen listed once, even if it is added twice.
			if (!activityStack.contains(activity)) {
				activityStack.add(activity);
			}
		}

		public synchronized void removeActivity(Activity activity) {
			activityStack.remove(activity);
		}

		/**
		 * Finishes every registered screen. A copy is walked because finishing a screen leads to
		 * its onDestroy, which removes it from the list.
		 */
		public void finishAllActivity() {
			List<Activity> activities;
			// The list is copied and cleared under the lock, and screens are finished outside it.
			// The removeActivity calls that follow from onDestroy then find nothing to remove.
			synchronized (this) {
				activities = new ArrayList<Activity>(activityStack);
				activityStack.clear();
			}
			for (Activity activity : activities) {
				// Screens that are already finishing are skipped.
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
