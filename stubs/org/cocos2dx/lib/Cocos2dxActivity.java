/*
 * Stand-in for the Java side of the cocos2d-x engine (Cocos2dxActivity), which is not in this
 * repository: only the members that this project calls. The engine itself (libgame.so) is not
 * rebuilt here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
	protected static Cocos2dxSound soundPlayer;
	private static String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundPlayer = new Cocos2dxSound();
	}

	// The engine looks up its assets under this package.
	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
