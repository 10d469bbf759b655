package gts.gtscloud;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that are open, so that exit() can close them all and end the process.
 */
public class ExitApplication {

	private static ExitApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Lazily made under the class lock, so every caller gets the one shared list.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every added activity, then kills this process; code after this call never runs.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
