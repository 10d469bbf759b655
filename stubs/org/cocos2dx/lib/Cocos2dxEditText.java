/*
 * Stand-in for cocos2d-x's text field (the engine's text input, not in this repository): it
 * knows the GL view it types into.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText
{
	private Cocos2dxGLSurfaceView mainView;

	public Cocos2dxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainView(Cocos2dxGLSurfaceView mainView) {
		this.mainView = mainView;
	}

	public Cocos2dxGLSurfaceView getMainView() {
		return mainView;
	}
}
