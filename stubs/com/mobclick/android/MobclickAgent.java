/*
 * Stand-in for the Umeng analytics agent (com.mobclick.android, not available here): it only logs
 * what the game reports.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Umeng's real agent also uploads the reported events; this one keeps no record of them.
 */
public class MobclickAgent
{
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " label " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " map " + map);
	}
}
