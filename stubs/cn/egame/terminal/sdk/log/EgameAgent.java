/*
 * Stand-in for the billing SDK's analytics agent (not available here): it only logs.
 */
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

public class EgameAgent
{
	public static void onPause(Context context) {
		Log.i("EgameAgent", "onPause");
	}

	public static void onResume(Context context) {
		Log.i("EgameAgent", "onResume");
	}
}
