package gts.moc.full.cn.phone.egame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the stand-in game server (started once, the server setting and the HTTP
 * proxy pointed at it), a device with an IMEI and a mainland SIM, and MVZ started from its
 * launcher intent as the host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	public static final String PKG = "gts.moc.full.cn.phone.egame";
	public static final String IMEI = "861234567890123";
	public static final File APP_DIR = new File("/data/data/" + PKG);
	public static final File SAVE = new File(APP_DIR, "MVZ.sav");
	protected static GameServer server;
	protected ActivityController<MVZ> controller;

	@Before
	public void setUpDevice() throws IOException {
		// The server is static and started once per JVM; port 0 lets the OS pick a free port.
		if (server == null) {
			server = new GameServer(0);
			System.setProperty("gts.server", "127.0.0.1:" + server.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		APP_DIR.mkdirs();
		new File("/data/tombstones").mkdirs();
		// Messages from earlier tests would otherwise satisfy later contains checks.
		ShadowCocos2dxMessages.sent.clear();
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSimOperator("46000");
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected MVZ launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(PKG);
		// setup() runs create, start and resume, so the game screen is up on return.
		controller = Robolectric.buildActivity(MVZ.class, intent).setup();
		return controller.get();
	}

	protected static void idle() {
		// Runs the tasks already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The address of a local port that nothing listens on: the server as if it were down. */
	protected static String downServer() throws IOException {
		// Closing the socket on return leaves the port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "127.0.0.1:" + socket.getLocalPort();
		}
	}

	/** Runs the main looper until done holds, while background requests go on; fails after 10 s. */
	protected static void until(BooleanSupplier done) {
		// 500 rounds with a 20 ms sleep give the 10-second limit; the condition is checked after
		// each idle.
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
