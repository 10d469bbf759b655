package gts.moc.full.cn.phone.egame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import peldelin.AddOn.GTActivity;

/** The engine's side of GTActivity: records the video callbacks that go to native. */
@Implements(GTActivity.class)
public class ShadowGTActivity extends ShadowActivity {
	public static final List<Integer> videoCallbacks = new CopyOnWriteArrayList<Integer>();

	/**
	 * Replaces the native call, so tests can read what the engine would get: 1 on completion, -1
	 * on error.
	 */
	@Implementation
	protected static void playVideoOnComplete(int uType) {
		videoCallbacks.add(uType);
	}
}
