package peldelin.AddOn;

import android.os.Vibrator;

/**
 * Runs the device's vibrator for the game.
 */
public class VibrateManager
{
	private final Vibrator vibrator;

	public VibrateManager(Vibrator vibrator)
	{
		this.vibrator = vibrator;
	}

	public void start(long lVibrateTime)
	{
		// Duration in milliseconds; stop() cancels both this and a repeating pattern.
		vibrator.vibrate(lVibrateTime);
	}

	// Pattern of off/on times in ms; uRepeatTime is the index to repeat from, or -1 for once.
	public void start(long[] alVibrateTime, int uRepeatTime)
	{
		vibrator.vibrate(alVibrateTime, uRepeatTime);
	}

	public void stop()
	{
		vibrator.cancel();
	}
}
