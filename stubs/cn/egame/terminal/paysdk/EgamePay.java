/*
 * Stand-in for the billing SDK (cn.egame.terminal.paysdk, not available here). No payment can be
 * made here, so every purchase answers unpaid (payFailed). Only a test's own call to
 * answerNextPayForTest can make the next purchase answer paid or cancelled.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EgamePay
{
	public static final int UNPAID = 0;
	public static final int PAID = 1;
	public static final int CANCELLED = 2;
	public static final int ERROR_NO_BILLING = -1;

	private static int nextAnswer = UNPAID;

	public static void init(Activity activity) {
		Log.i("EgamePay", "init");
	}

	public static void exit(Activity activity) {
		Log.i("EgamePay", "exit");
	}

	public static void pay(Context context, Map<String, String> payParams, EgamePayListener listener) {
		int answer = nextAnswer;
		nextAnswer = UNPAID;
		Log.i("EgamePay", "pay " + payParams + " answer " + answer);
		if (answer == PAID)
			listener.paySuccess(payParams);
		else if (answer == CANCELLED)
			listener.payCancel(payParams);
		else
			listener.payFailed(payParams, ERROR_NO_BILLING);
	}

	// For tests only: the next pay() answers PAID or CANCELLED instead of unpaid.
	public static void answerNextPayForTest(int answer) {
		nextAnswer = answer;
	}
}
