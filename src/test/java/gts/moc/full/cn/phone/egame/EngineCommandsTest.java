/*
 * Calls GTActivity's static entry points and Cocos2dxMessages.GetMessageFromNativeHandle as the
 * engine would, on a freshly launched MVZ, and checks what reaches the views, the vibrator, the
 * save file, dialogs, started intents and the log. Work posted to the main thread is run with idle
 * before each check. Replies to native are recorded by ShadowCocos2dxMessages and ShadowGTActivity
 * in static lists, cleared by the harness or by the test before use.
 */
package gts.moc.full.cn.phone.egame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import peldelin.AddOn.GTActivity;

/** The engine's calls into GTActivity and Cocos2dxMessages, on MVZ started as the host starts it. */
public class EngineCommandsTest extends AppHarness {

	@Test
	public void videoPlaysInPlaceOfTheGLViewAndGivesItBackOnCompletionOrError() {
		MVZ mvz = launch();
		// The video view is the frame layout's third child, after the text field and the GL view.
		VideoView video = (VideoView) ((FrameLayout) mvz.findViewById(R.id.framelayout1)).getChildAt(2);
		// The callback list is static and nothing else clears it, so it is emptied here.
		ShadowGTActivity.videoCallbacks.clear();

		GTActivity.playVedio("opening");
		idle();
		// The name given is resolved as a raw resource of the game's package.
		assertEquals("android.resource://" + PKG + "/raw/opening", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, video.getVisibility());
		// While the video plays the GL view is gone, so the two never show at the same time.
		assertEquals(View.GONE, GTActivity.mGLView.getVisibility());

		// Completion and error are fired through the listeners the shadow holds, and each must
		// hide the video and show the GL view again.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		idle();
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, GTActivity.mGLView.getVisibility());

		GTActivity.playVedio("opening");
		idle();
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		idle();
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, GTActivity.mGLView.getVisibility());
		// Native hears 1 after completion and -1 after the error, in that order.
		assertEquals(List.of(1, -1), ShadowGTActivity.videoCallbacks);
	}

	@Test
	public void keepScreenOnSetsAndClearsTheGLView() {
		launch();
		GTActivity.keepScreenOn(true);
		idle();
		// The flag is set on the GL view itself, and a later false clears it.
		assertTrue(GTActivity.mGLView.getKeepScreenOn());
		GTActivity.keepScreenOn(false);
		idle();
		assertFalse(GTActivity.mGLView.getKeepScreenOn());
	}

	@Test
	public void saveDataSurvivesARestartInMVZsav() {
		// With MVZ.sav deleted, index 1 returns the default 5 given in the call.
		SAVE.delete();
		launch();
		assertEquals(5, GTActivity.getData(1, 5));
		GTActivity.updateData(1, 12);
		GTActivity.updateData(2, 2.5f);
		GTActivity.updateData(3, "关卡 3");
		GTActivity.writeDataToFile();
		// This 99 comes after writeDataToFile, so it is lost on restart and 12 comes back.
		GTActivity.updateData(1, 99);

		// Destroying and launching again means the values must now come from the file.
		controller.pause().stop().destroy();
		launch();
		assertEquals(12, GTActivity.getData(1, 0));
		// The float is stored as text and parsed back, so 2.5 returns exactly; index 4 was never
		// written and returns the default given.
		assertEquals(2.5f, GTActivity.getData(2, 0f), 0f);
		assertEquals("关卡 3", GTActivity.getData(3, ""));
		assertEquals("none", GTActivity.getData(4, "none"));
	}

	@Test
	public void vibrateReachesTheDevicesVibrator() {
		MVZ mvz = launch();
		ShadowVibrator vibrator = shadowOf((Vibrator) mvz.getSystemService(Context.VIBRATOR_SERVICE));
		GTActivity.vibrateStart(300);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		// The pattern and its repeat index reach the vibrator unchanged; with 1 it repeats from
		// the second entry.
		GTActivity.vibrateStart(new long[] { 0, 100, 50, 100 }, 1);
		assertArrayEquals(new long[] { 0, 100, 50, 100 }, vibrator.getPattern());
		assertEquals(1, vibrator.getRepeat());
		GTActivity.vibrateStop();
		assertFalse(vibrator.isVibrating());
		assertTrue(vibrator.isCancelled());
	}

	@Test
	public void deviceQueriesAnswerFromTheDevice() {
		launch();
		// Under the default locale the language is US, and the carrier check is false even with
		// the harness's mainland SIM.
		assertEquals("US", GTActivity.getSystemLanguage());
		assertFalse(GTActivity.isChinaOperators());
		assertEquals(Build.MODEL, GTActivity.getModel());
		assertEquals(IMEI, GTActivity.getIMEI());
		assertTrue(GTActivity.isNetConnected());
		assertEquals(PKG, GTActivity.getApplicationPackageName());
		assertEquals("1.0", GTActivity.getVersion());
		GTActivity.setLoadResFromSDCard(true, "game/res");
		assertTrue(GTActivity.bLoadResFromSDCard);
		// The folder is appended straight onto the SD-card path, with no separator added.
		assertEquals(GTActivity.scSdCardPath + "game/res", GTActivity.scSdCardFilePath);
		assertEquals(1, Cocos2dxMessages.GetMessageFromNativeHandle(10000, ""));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaOperatorsNeedTheCNLocaleAndAMainlandSim() {
		launch();
		assertEquals("CN", GTActivity.getSystemLanguage());
		assertTrue(GTActivity.isChinaOperators());
		GTActivity.sOperator = "310260";
		assertFalse(GTActivity.isChinaOperators());
		GTActivity.sOperator = null;
		assertFalse(GTActivity.isChinaOperators());
	}

	@Test
	public void updateDialogQuitsOnNoOnlyWhenForced() {
		MVZ mvz = launch();
		// The payloads differ only in their last "$" field: with 0 No leaves the game running,
		// with 1 No finishes it.
		GTActivity.showSystemDialog("x$2.0$http://download.example/mvz.apk$0");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Under the default locale the title is in English.
		assertEquals("NEW VERSION", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(mvz.isFinishing());

		GTActivity.showSystemDialog("x$2.1$http://download.example/mvz.apk$1");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(mvz.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void updateDialogYesOpensTheUrlAndQuits() {
		MVZ mvz = launch();
		GTActivity.showSystemDialog("x$2.0$http://download.example/mvz.apk$0");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,立即更新吗?", shadowOf(dialog).getMessage());
		// Yes starts an ACTION_VIEW intent for the payload's URL and then finishes the game.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(mvz).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.example/mvz.apk", view.getDataString());
		assertTrue(mvz.isFinishing());
	}

	@Test
	public void progressDialogShowsAndGoes() {
		MVZ mvz = launch();
		GTActivity.showdialog(true);
		idle();
		// true shows dialog 3 as a progress dialog, and false removes it so the id no longer
		// resolves.
		Dialog dialog = shadowOf(mvz).getDialogById(3);
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		GTActivity.showdialog(false);
		idle();
		assertNull(shadowOf(mvz).getDialogById(3));
	}

	@Test
	public void backKeyTimeAdvancesOnlyAfter1500ms() {
		launch();
		// Moving the clock 2 s ahead keeps the first call more than 1500 ms after the time of 0
		// set next, so it is accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GTActivity.lLastRespondBackKeyTime = 0;
		GTActivity.backKeyRespond();
		idle();
		long first = GTActivity.lLastRespondBackKeyTime;
		assertTrue(first > 0);
		// At 1000 ms the call is ignored and the time stays; at 1600 ms in all it is accepted and
		// the time moves on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		GTActivity.backKeyRespond();
		idle();
		assertEquals(first, GTActivity.lLastRespondBackKeyTime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		GTActivity.backKeyRespond();
		idle();
		assertTrue(GTActivity.lLastRespondBackKeyTime > first);
	}

	/**
	 * Sends one message and describes the intent it started as its action plus either its data URI
	 * or its EXTRA_TEXT, so link and share messages compare the same way.
	 */
	private static String started(MVZ mvz, int msg, String content) {
		Cocos2dxMessages.GetMessageFromNativeHandle(msg, content);
		Intent i = shadowOf(mvz).getNextStartedActivity();
		return i.getAction() + " " + (i.getData() != null ? i.getDataString() : i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linkShareStoreAndQuitMessagesStartTheirIntents() {
		MVZ mvz = launch();
		// Messages 1 and 666 open the URL given as content, 5 and 200 share text, and 6, 400 and
		// 600 open fixed addresses.
		assertEquals("android.intent.action.VIEW http://www.example.com/a", started(mvz, 1, "http://www.example.com/a"));
		assertTrue(started(mvz, 5, "").startsWith("android.intent.action.SEND 我正在玩 # 危机使命 # 官方中文版， 在我的手机"));
		assertEquals("android.intent.action.VIEW https://market.android.com/details?id=" + PKG, started(mvz, 6, ""));
		assertTrue(started(mvz, 200, "").startsWith("android.intent.action.SEND 我正在玩 # 危机使命 #"));
		assertEquals("android.intent.action.VIEW http://play.cn/", started(mvz, 400, ""));
		assertEquals("android.intent.action.VIEW http://www.studio.example/", started(mvz, 600, ""));
		assertEquals("android.intent.action.VIEW http://www.example.com/b", started(mvz, 666, "http://www.example.com/b"));

		assertFalse(mvz.isFinishing());
		// Message 2 finishes the activity, so it is sent last.
		Cocos2dxMessages.GetMessageFromNativeHandle(2, "");
		assertTrue(mvz.isFinishing());
	}

	@Test
	public void versionGoesToTheEngine() {
		launch();
		// Message 500 replies to native with the same type and the version text.
		Cocos2dxMessages.GetMessageFromNativeHandle(500, "");
		assertTrue(ShadowCocos2dxMessages.sent.contains("500:Version 1.0"));
	}

	@Test
	public void analyticsGetsEventsInTheirThreeFormsAndThePauseAndResume() {
		launch();
		// Message 17 comes in three forms: a bare event name, a name with one label after a comma,
		// and a name followed by key,value pairs that become a map.
		Cocos2dxMessages.GetMessageFromNativeHandle(17, "get item");
		Cocos2dxMessages.GetMessageFromNativeHandle(17, "purchase,799");
		Cocos2dxMessages.GetMessageFromNativeHandle(17, "purchase,money,599,item,yellowdancer");
		controller.pause().resume();
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
			events.add(item.msg);
		// The launch's update and resume calls come first, then the three events, then the pause
		// and resume just done.
		assertEquals(List.of("updateOnlineConfig", "onResume", "onEvent get item", "onEvent purchase label 799",
				"onEvent purchase map {item=yellowdancer, money=599}",
				"onPause", "onResume"), events);
		// The other two tags each get three entries, and their contents are not checked.
		assertEquals(3, ShadowLog.getLogsForTag("EgameAgent").size());
		assertEquals(3, ShadowLog.getLogsForTag("TalkingDataGA").size());
	}
}
