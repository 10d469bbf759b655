/*
 * Stand-in for cocos2d-x's sound effect player (the engine plays the effects; it is not in this
 * repository): holds the per-effect limits that the activity gives it.
 */
package org.cocos2dx.lib;

public class Cocos2dxSound
{
	private float[] afSfxLimited = new float[0];

	// Index i holds the least time between two plays of effect i; 0 means no limit.
	public void setSfxLimited(float[] afTime) {
		afSfxLimited = afTime.clone();
	}
}
