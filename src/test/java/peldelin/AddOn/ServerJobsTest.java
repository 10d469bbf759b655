/*
 * Checks the game's server-facing features end to end: each test launches MVZ through the
 * inherited harness, sends it engine messages with Cocos2dxMessages.GetMessageFromNativeHandle (a
 * numeric id and a text payload), then waits for a toast, a dialog or a new record in the
 * harness's server. Replies to the engine are checked in ShadowCocos2dxMessages.sent, as
 * "id:payload" strings. Tests set static fields of GTCrashManager, GTActivity, GTNetManager and
 * Cocos2dxMessages directly before launching, so each run starts from a known state. Global state
 * that a test changes (the tombstone file, the http.proxyPort property,
 * GTActivity.scServerAddress, server.notice) is put back in a finally block so later tests see it
 * unchanged.
 */
package peldelin.AddOn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import gts.moc.full.cn.phone.egame.AppHarness;
import gts.moc.full.cn.phone.egame.MVZ;
import gts.moc.full.cn.phone.egame.R;
import gts.moc.full.cn.phone.egame.ShadowCocos2dxMessages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the game's servers, on the stand-in server, from MVZ started as the host starts it. */
public class ServerJobsTest extends AppHarness {
	/**
	 * A crash dump naming this package, for the crash check at launch to find; each test that
	 * writes it deletes it in finally.
	 */
	private static final File TOMBSTONE = new File("/data/tombstones/tombstone_00");

	/**
	 * Launches with a crash log present and returns once the crash prompt titled "Remind" is up;
	 * the caller must delete TOMBSTONE afterwards.
	 */
	private MVZ launchWithCrash() throws IOException {
		Files.writeString(TOMBSTONE.toPath(), "pid: 1234 >>> " + PKG + " <<< version 1.0\nsignal 11 (SIGSEGV)");
		// Cleared first so the wait below ends only when this launch sets the flag, not on a true
		// left by an earlier test.
		GTCrashManager.bCheckEnable = false;
		MVZ mvz = launch();
		until(() -> GTCrashManager.bCheckEnable);
		assertTrue(GTActivity.isCrashLogExist());
		GTActivity.collectCrashInfo();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remind", shadowOf(dialog).getTitle());
		return mvz;
	}

	@Test
	public void crashReportFoundAtStartIsUploadedOnYesOnlyOnce() throws IOException {
		try {
			launchWithCrash();
			// Counting first keeps the checks independent of reports already on the server: with 3
			// before, exactly 4 must exist after the click.
			int reports = server.crashReports.size();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			untilToast("Submit Success! Thanks for your support!");
			assertEquals(reports + 1, server.crashReports.size());
			String report = server.crashReports.get(reports);
			// Report fields are joined by "#^^#": it starts with the package and "1.0", and holds
			// the IMEI followed by the tombstone text.
			assertTrue(report.startsWith(PKG + "#^^#1.0#^^#"));
			assertTrue(report.contains(IMEI + "#^^#pid: 1234 >>> " + PKG));
			// A successful upload removes the crash log.
			assertFalse(GTActivity.isCrashLogExist());

			// A second prompt, answered Yes with no crash log left, must start no upload and show
			// no progress bar, so the count stays at reports + 1.
			GTActivity.collectCrashInfo();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(GTActivity.gtCrashManager.bUploading || GTActivity.gtCrashManager.pBar.isShowing());
			assertEquals(reports + 1, server.crashReports.size());
		} finally {
			TOMBSTONE.delete();
		}
	}

	@Test
	public void crashReportUploadFailureGivesItsToast() throws IOException {
		// Saved so the finally block can restore the proxy port for later tests.
		String proxyPort = System.getProperty("http.proxyPort");
		try {
			launchWithCrash();
			System.setProperty("http.proxyPort", downServer().split(":")[1]);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			untilToast("Submit Failed. Please restart the game and try again,thanks for your support!");
			// A failed upload keeps the crash log for a later try.
			assertTrue(GTActivity.isCrashLogExist());
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
			TOMBSTONE.delete();
		}
	}

	@Test
	public void noticeOpensInTheWebViewDialogOnceAndClosesByButtonOrBackKey() {
		// Both statics are cleared so only this launch can set the URL and the dialog starts
		// closed.
		GTNetManager.scWebViewUrl = null;
		GTActivity.bShowingDialog = false;
		launch();
		String url = "http://127.0.0.1:" + server.port() + "/notice.html";
		until(() -> url.equals(GTNetManager.scWebViewUrl));

		// With no notice URL, showWebViewDialog shows nothing.
		GTNetManager.scWebViewUrl = null;
		GTActivity.showWebViewDialog("");
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		GTNetManager.scWebViewUrl = url;
		GTActivity.showWebViewDialog("");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GTWebView && dialog.isShowing());
		assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.webview1)).getLastLoadedUrl());
		// A call while the dialog is showing opens no second dialog.
		GTActivity.showWebViewDialog("");
		idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// Both ways of closing are checked: the close button here, the back key below, which must
		// also clear bShowingDialog.
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		GTActivity.showWebViewDialog("");
		idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second instanceof GTWebView && second.isShowing());
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(second.isShowing());
		assertFalse(GTActivity.bShowingDialog);

		// A notice answer of "0" becomes sUpdateInfo but leaves the URL set earlier in place.
		server.notice = "0";
		try {
			launch();
			until(() -> "0".equals(GTNetManager.sUpdateInfo));
			assertEquals(url, GTNetManager.scWebViewUrl);
		} finally {
			server.notice = null;
		}
	}

	@Test
	public void exchangeCodeAnswersGiveTheirToastsAndARewardGoesToTheEngine() {
		// Codes map to {channel, reward}; GIFT2 carries the same reward as GIFT1, and "VIP 8"
		// checks that a code with a space still reaches the server.
		server.codes.put("GIFT1", new String[] { "mmzb", "gems,100" });
		server.codes.put("GIFT2", new String[] { "mmzb", "gems,100" });
		server.codes.put("GIFT3", new String[] { "other", "coins,5" });
		server.codes.put("VIP 8", new String[] { "other", "coins,5" });
		launch();
		// Payload is "code@channel", each with its expected toast: first use succeeds, reuse is
		// refused, the same reward twice is refused, another channel's code, an unknown code, and
		// an empty code.
		String[][] cases = { { "GIFT1@mmzb", "兑换成功" }, { "GIFT1@mmzb", "已经兑换过了" },
				{ "GIFT2@mmzb", "同种的礼物不能领多次" }, { "GIFT3@mmzb", "不是当前渠道的兑换码" },
				{ "NOPE@mmzb", "兑换码不存在" }, { "VIP 8@mmzb", "不是当前渠道的兑换码" }, { "@mmzb", "兑换有问题" } };
		for (String[] c : cases) {
			Cocos2dxMessages.GetMessageFromNativeHandle(90000, c[0]);
			idle();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// Only the one successful exchange reaches the engine, with its reward text.
		assertEquals(1, ShadowCocos2dxMessages.sent.stream().filter(m -> m.startsWith("90000:")).count());
		assertTrue(ShadowCocos2dxMessages.sent.contains("90000:gems,100"));
	}

	@Test
	public void storeOutletReplyGoesToTheEngine() {
		server.stores.put("mmzb", "1,2,3");
		launch();
		Cocos2dxMessages.GetMessageFromNativeHandle(90001, "mmzb");
		until(() -> ShadowCocos2dxMessages.sent.contains("90001:1,2,3"));
	}

	@Test
	public void payAndLoginLogsReachTheServerAndLoginOnlyOnce() {
		launch();
		int pays = server.payLogs.size(), logins = server.loginLogs.size();
		// Cleared so the first login message is sent; the second of the pair below must then add
		// no second login log.
		Cocos2dxMessages.s_isLogintoServer = false;
		Cocos2dxMessages.GetMessageFromNativeHandle(90003, "");
		Cocos2dxMessages.GetMessageFromNativeHandle(90003, "");
		until(() -> server.loginLogs.size() == logins + 1);
		// Payload "Lenovo@6" gives a pay log of the IMEI, channel "mmzb" and amount "6.0"; the
		// part before "@" is not among the logged fields.
		Cocos2dxMessages.GetMessageFromNativeHandle(90002, "Lenovo@6");
		until(() -> server.payLogs.size() == pays + 1);
		assertEquals(Map.of("imei", IMEI, "qudao", "mmzb", "pay", "6.0"), server.payLogs.get(pays));
		assertEquals(Map.of("imei", IMEI, "qudao", "mmzb"), server.loginLogs.get(logins));
		// A third login after the flag is set adds no log either.
		Cocos2dxMessages.GetMessageFromNativeHandle(90003, "");
		idle();
		assertEquals(logins + 1, server.loginLogs.size());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void cloudBackupUploadsMVZsavAndRestoreWritesItBack() throws IOException {
		MVZ mvz = launch();
		// The save is written before backing up, so the bytes read next are exactly what the
		// backup must hold.
		GTActivity.updateData(1, 300);
		GTActivity.updateData(2, "存档");
		GTActivity.writeDataToFile();
		byte[] saved = Files.readAllBytes(SAVE.toPath());
		Cocos2dxMessages.GetMessageFromNativeHandle(10002, "player1");
		untilToast("备份成功！");
		// The server keeps the backup under "moc_mm/" plus the id, with MVZ.sav as the file name.
		assertArrayEquals(saved, (byte[]) server.backups.get("moc_mm/player1").get("MVZ.sav")[0]);
		assertNull(shadowOf(mvz).getDialogById(3));

		// The save is changed before restoring, so equal bytes afterwards prove the restore wrote
		// the backup back; the engine is told with "10001:1".
		GTActivity.updateData(1, 1);
		GTActivity.writeDataToFile();
		Cocos2dxMessages.GetMessageFromNativeHandle(10001, "player1");
		untilToast("还原成功！");
		assertArrayEquals(saved, Files.readAllBytes(SAVE.toPath()));
		assertTrue(ShadowCocos2dxMessages.sent.contains("10001:1"));
		assertNull(shadowOf(mvz).getDialogById(3));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void cloudSaveErrorsGiveTheirToasts() throws IOException {
		MVZ mvz = launch();
		Cocos2dxMessages.GetMessageFromNativeHandle(10001, "nobody");
		untilToast("您还没有备份！！");

		// A save of these three bytes is refused with the retry toast and nothing is stored under
		// player2.
		Files.write(SAVE.toPath(), new byte[] { 'a', (byte) 0xff, 'b' });
		Cocos2dxMessages.GetMessageFromNativeHandle(10002, "player2");
		untilToast("请稍候重试！");
		assertNull(server.backups.get("moc_mm/player2"));

		GTActivity.writeDataToFile();
		Cocos2dxMessages.GetMessageFromNativeHandle(10002, "player2");
		untilToast("备份成功！");
		Cocos2dxMessages.GetMessageFromNativeHandle(10001, "player2");
		untilToast("还原成功！");
		// A second restore of the same id within the month is refused.
		Cocos2dxMessages.GetMessageFromNativeHandle(10001, "player2");
		untilToast("本月无还原次数！");

		GTActivity.writeDataToFile();
		Cocos2dxMessages.GetMessageFromNativeHandle(10002, "player3");
		untilToast("备份成功！");
		// Replacing the save file with a directory makes writing the restored file fail, giving
		// the restore-failed toast.
		SAVE.delete();
		SAVE.mkdir();
		try {
			Cocos2dxMessages.GetMessageFromNativeHandle(10001, "player3");
			untilToast("还原失败！！");
			assertNull(shadowOf(mvz).getDialogById(3));
		} finally {
			SAVE.delete();
		}

		String address = GTActivity.scServerAddress;
		try {
			GTActivity.scServerAddress = downServer();
			Cocos2dxMessages.GetMessageFromNativeHandle(10001, "player2");
			untilToast("还原失败！！");
			// Clears earlier toasts, including the same retry text shown before, so only the new
			// toast can end the wait.
			ShadowToast.reset();
			Cocos2dxMessages.GetMessageFromNativeHandle(10002, "player2");
			untilToast("请稍候重试！");
			assertNull(shadowOf(mvz).getDialogById(3));
		} finally {
			GTActivity.scServerAddress = address;
		}
	}
}
