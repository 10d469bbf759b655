/*
 * Stand-in for cocos2d-x's GL view (the renderer lives in the engine, which is not in this
 * repository). There is no GL thread here: onPause and onResume do nothing and queueEvent runs
 * the task at once.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	// The text field that the engine's text input opens the keyboard on.
	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	public Cocos2dxEditText getTextField() {
		return textField;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void queueEvent(Runnable r) {
		// GLSurfaceView would queue this for its GL thread; here it runs at once on the caller's
		// thread.
		r.run();
	}
}
