package peldelin.AddOn.Video;

import android.content.Context;
import android.widget.VideoView;

/**
 * The view that plays the game's videos over the GL view.
 */
public class VideoManager extends VideoView
{
	public VideoManager(Context context)
	{
		super(context);
	}

	/**
	 * Typed to MediaControl, so only the game's controller can be attached.
	 */
	public void setMediaControl(MediaControl mediaControl)
	{
		setMediaController(mediaControl);
	}
}
