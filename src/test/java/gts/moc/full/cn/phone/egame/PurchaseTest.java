/*
 * Sends message 9000 with payloads of the form a@b and checks what billing is asked, which dialog
 * and messages follow, and how the pay timer blocks a second purchase. Billing calls are read from
 * the log, and answerNextPayForTest picks the next answer; with none set, the answer is 0 and the
 * payment fails. Every path leaves the engine unpaused. The amount after "@" is what reaches the
 * server's pay log.
 */
package gts.moc.full.cn.phone.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import cn.egame.terminal.paysdk.EgamePay;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Message 9000 through MVZ.buy and billing, and message 18's confirm-pay broadcast. */
public class PurchaseTest extends AppHarness {
	private MVZ mvz;

	@Before
	public void launchWithNoPurchaseGoingOn() {
		// Clears the static pay time and pause flag that an earlier test may have left set, so
		// every test starts with purchases allowed.
		MVZ.iLastPayTime = 0;
		Cocos2dxMessages.mIsPause = false;
		mvz = launch();
	}

	private static void buy(String payload) {
		Cocos2dxMessages.GetMessageFromNativeHandle(9000, payload);
		idle();
	}

	private static List<String> billed() {
		List<String> pays = new ArrayList<String>();
		// Only log lines that start with "pay " count as billing calls.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgamePay"))
			if (item.msg.startsWith("pay "))
				pays.add(item.msg);
		return pays;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void unpaidPurchaseShowsFailureAndLeavesTheNextOneFree() {
		buy("1@6");
		// Item 1 is billed as TOOL2; the unpaid answer gives the failure dialog and sends
		// 9002:back, and leaves the next purchase allowed, so a second bill follows.
		assertEquals(List.of("pay {toolsAlias=TOOL2} answer 0"), billed());
		assertEquals("支付失败", dialogMessage());
		assertTrue(ShadowCocos2dxMessages.sent.contains("9002:back"));
		assertFalse(Cocos2dxMessages.mIsPause);
		buy("1@6");
		assertEquals(2, billed().size());
	}

	@Test
	public void paidPurchaseRewardsLogsAndBlocksASecondOneFor30Seconds() {
		int pays = server.payLogs.size();
		EgamePay.answerNextPayForTest(EgamePay.PAID);
		buy("2@6");
		try {
			assertEquals("支付成功", dialogMessage());
			assertTrue(ShadowCocos2dxMessages.sent.containsAll(List.of("9000:2", "9002:back")));
			// The pay log reaches the server in the background, so the test waits for the count to
			// grow; "6@" arrives as "6.0".
			until(() -> server.payLogs.size() == pays + 1);
			assertEquals("6.0", server.payLogs.get(pays).get("pay"));
			// Straight after a paid purchase, iLastPayTime is already above 25.
			assertTrue(MVZ.iLastPayTime > 25);

			buy("3@15");
			// A purchase during that wait only toasts, and billing stays at one call.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上次订单还在处理中...请再等"));
			assertEquals(1, billed().size());
			assertFalse(Cocos2dxMessages.mIsPause);
		} finally {
			// Cancelling the timer in finally keeps it from running into later tests.
			mvz.MMPayTimer.cancel();
		}
	}

	@Test
	public void cancelledPurchaseOnlyTellsTheEngine() {
		EgamePay.answerNextPayForTest(EgamePay.CANCELLED);
		buy("0@12");
		assertEquals(1, billed().size());
		// A cancelled payment shows no dialog and only sends the back message.
		assertNull(dialogMessage());
		assertTrue(ShadowCocos2dxMessages.sent.contains("9002:back"));
		assertFalse(Cocos2dxMessages.mIsPause);
	}

	@Test
	public void airplaneModeOrAPayloadWithoutMoneyBuysNothing() {
		// A payload without "@" bills nothing, and neither does a full one in airplane mode.
		buy("1");
		Settings.System.putInt(mvz.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		buy("1@6");
		assertTrue(billed().isEmpty());
		assertFalse(Cocos2dxMessages.mIsPause);
	}

	@Test
	public void shopResultGivesItsCrystalsAndOneWithoutDataIsIgnored() {
		ShadowCocos2dxMessages.sent.clear();
		// Only RESULT_OK with an intent sends its UCONTENT extra to native as message 5; the null
		// intent and the cancelled result send nothing.
		mvz.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("UCONTENT", 50));
		mvz.onActivityResult(100, Activity.RESULT_OK, null);
		mvz.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("5:50"), ShadowCocos2dxMessages.sent);
	}

	@Test
	public void confirmPayBroadcastsTheStock() {
		// Message 18 sends one ConfirmReceiver broadcast with op 1 and the message content as its
		// stock.
		Cocos2dxMessages.GetMessageFromNativeHandle(18, "stock42");
		idle();
		List<Intent> sent = shadowOf(mvz.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("gts8.shop.cn.ConfirmReceiver", sent.get(0).getAction());
		assertEquals(1, sent.get(0).getIntExtra("op", 0));
		assertEquals("stock42", sent.get(0).getStringExtra("stock"));
	}
}
