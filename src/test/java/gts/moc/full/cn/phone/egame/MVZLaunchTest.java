/*
 * Launches MVZ from its launcher intent and checks the screen it builds and the engine setup. The
 * frame layout holds exactly the text field, the GL view and a hidden VideoManager, in that order,
 * and the GL view and the text field refer to each other. Save data works at once, and
 * Cocos2dxMessages holds the activity and its helpers.
 */
package gts.moc.full.cn.phone.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import peldelin.AddOn.GTActivity;
import peldelin.AddOn.Video.VideoManager;

public class MVZLaunchTest extends AppHarness {

	@Test
	public void launcherIntentSetsUpTheGameScreen() {
		MVZ mvz = launch();

		FrameLayout fl = mvz.findViewById(R.id.framelayout1);
		Cocos2dxEditText textField = mvz.findViewById(R.id.textField);
		assertEquals(3, fl.getChildCount());
		assertSame(textField, fl.getChildAt(0));
		assertSame(GTActivity.mGLView, fl.getChildAt(1));
		assertTrue(fl.getChildAt(2) instanceof VideoManager);
		assertEquals(View.GONE, fl.getChildAt(2).getVisibility());
		assertSame(textField, ((Cocos2dxGLSurfaceView) GTActivity.mGLView).getTextField());
		assertSame(GTActivity.mGLView, textField.getMainView());

		GTActivity.updateData(7, 42);
		assertEquals(42, GTActivity.getData(7, 0));
		assertSame(mvz, Cocos2dxMessages.mContext);
		assertNotNull(Cocos2dxMessages.sCSave);
		assertNotNull(Cocos2dxMessages.s_ExchangeCode);
		// Native is told today's date as yyyyMMdd under message 2000; the expected date uses the
		// shadowed clock, the same one the app reads.
		assertTrue(ShadowCocos2dxMessages.sent.contains("2000:" + new SimpleDateFormat("yyyyMMdd").format(new Date(ShadowSystem.currentTimeMillis()))));
	}
}
