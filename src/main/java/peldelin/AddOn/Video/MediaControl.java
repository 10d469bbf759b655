package peldelin.AddOn.Video;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play controls shown over a video.
 */
public class MediaControl extends MediaController
{
	/**
	 * Adds nothing of its own; setMediaControl takes only this type.
	 */
	public MediaControl(Context context)
	{
		super(context);
	}
}
