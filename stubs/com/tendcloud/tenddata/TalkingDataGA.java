/*
 * Stand-in for the TalkingData game analytics agent (not available here): it only logs.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TalkingDataGA
{
	public static void onPause(Activity activity) {
		Log.i("TalkingDataGA", "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i("TalkingDataGA", "onResume");
	}
}
