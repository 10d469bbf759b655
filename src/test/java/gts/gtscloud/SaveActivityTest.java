/*
 * Drives the cloud save screen through its "Regist" extra, its buttons and direct postFile and
 * doRestore calls, against the harness's game server. Each test starts signed in, with a random id
 * and three game files whose text is their own tag, so an upload or a restore can be checked
 * exactly. Requests run in the background, so the tests wait on dialogs, toasts and file contents
 * with until instead of a single idle. The server lives for the whole run, and the random id keeps
 * one test's backups apart from another's.
 */
package gts.gtscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import gts.moc.full.cn.phone.egame.AppHarness;
import gts.moc.full.cn.phone.egame.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import peldelin.AddOn.GTActivity;

/** The cloud save screen, started by its intent, on the stand-in server. */
public class SaveActivityTest extends AppHarness {
	/**
	 * Before every test each name is written with the text "<name/>", and the upload and restore
	 * checks expect that exact text back.
	 */
	private static final String[] FILES = { "important.xml", "unimportant.xml", "td2csf.dat" };

	@Before
	public void signedInWithGameFiles() throws IOException {
		// The random suffix gives every test its own backup key on the shared server, which is
		// "td2/" plus this id.
		app().getSharedPreferences("MySaveFile1", Context.MODE_PRIVATE).edit()
				.putString("myname", "小明").putString("myid", "td2-" + java.util.UUID.randomUUID()).commit();
		for (String name : FILES)
			Files.writeString(new File(APP_DIR, name).toPath(), "<" + name + "/>");
	}

	/**
	 * setup runs the screen's lifecycle up to resume; a null regist leaves the extra out entirely,
	 * which is the case that shows the rules dialog first.
	 */
	private static SaveActivity open(String regist) {
		Intent intent = new Intent(app(), SaveActivity.class);
		if (regist != null)
			intent.putExtra("Regist", regist);
		return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
	}

	/**
	 * String.valueOf turns a missing title into "null", so a dialog without a title never matches
	 * and never throws.
	 */
	private static AlertDialog untilDialog(String title) {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The idle lets the click's posted work, such as finishing the activity, run before the caller
	 * asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static String id() {
		return app().getSharedPreferences("MySaveFile1", Context.MODE_PRIVATE).getString("myid", "");
	}

	@Test
	public void registeredUploadsTheGameFilesAndCloses() throws IOException {
		// With "registsuccess" the upload starts with no button press, and OK on the success
		// dialog closes the screen.
		SaveActivity save = open("registsuccess");
		press(untilDialog("备份成功！退出云备份！"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(save.isFinishing());
		// Each backup entry is an array whose first element holds the uploaded bytes; all three
		// files must arrive unchanged.
		for (int i = 0; i < FILES.length; i++)
			assertEquals("<" + FILES[i] + "/>", new String((byte[]) server.backups.get("td2/" + id()).get(FILES[i])[0]));
	}

	@Test
	public void loginAsksForTheLastBackupDateAndUploadsWhenThereIsNone() {
		// The first open uploads so that the server has a backup time; the second open must greet
		// the user and show that time as year, month, day, hour and minute.
		open("loginsuccess");
		untilDialog("备份成功！退出云备份！");
		SaveActivity save = open("loginsuccess");
		TextView info = save.findViewById(R.id.infoView);
		until(() -> info.getText().toString().contains("最近备份时间:\n"));
		assertTrue(info.getText().toString().matches("你好:\n小明\n\n最近备份时间:\n\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d\n"));
	}

	@Test
	public void noRegistShowsTheRulesAndBackKeyAsksBeforeClosing() {
		// With no extra the rules dialog is already up when setup returns; the back key then asks
		// for confirmation before finishing.
		SaveActivity save = open(null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("1.请使用真实邮箱注册云备份帐户"));
		save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(untilDialog("确定退出云备份吗？"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(save.isFinishing());
	}

	@Test
	public void backupThenRestoreWritesTheFilesBackAndRestartsTheGame() throws IOException {
		SaveActivity save = open(null);
		save.findViewById(R.id.saveBtn).performClick();
		// Save first asks for confirmation, and its positive button starts the upload.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		untilDialog("备份成功！退出云备份！");

		// The files are overwritten locally, so a passing restore can only have come from the
		// server's copy.
		for (String name : FILES)
			Files.writeString(new File(APP_DIR, name).toPath(), "changed");
		save = open(null);
		save.findViewById(R.id.restoreBtn).performClick();
		assertEquals("还原最近备份吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog done = untilDialog("恢复成功！重新启动！");
		// The files are polled instead of read once, and a read error only means the test keeps
		// waiting.
		until(() -> {
			for (String name : FILES)
				try {
					if (!Files.readString(new File(APP_DIR, name).toPath()).equals("<" + name + "/>"))
						return false;
				} catch (IOException e) {
					return false;
				}
			return true;
		});
		press(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(save.isFinishing());
	}

	@Test
	public void errorsGiveTheirToasts() throws IOException {
		SaveActivity save = open(null);
		save.findViewById(R.id.restoreBtn).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// This id has no backup yet, so a restore gets a toast and no dialog.
		untilToast("您还没有备份！");

		String address = GTActivity.scServerAddress;
		// The address points at a closed port, and finally puts the old one back so that a failed
		// assertion cannot leave later steps on a dead server.
		GTActivity.scServerAddress = downServer();
		try {
			save.postFile();
			untilToast("请稍候重试！");
		} finally {
			GTActivity.scServerAddress = address;
		}
		save.postFile();
		untilDialog("备份成功！退出云备份！");
		save.doRestore();
		untilDialog("恢复成功！重新启动！");
		// A second restore right after a successful one is refused with a different toast.
		save.doRestore();
		untilToast("本月无还原次数！");

		// A new id gives a fresh backup key, so the next restore gets as far as writing files.
		app().getSharedPreferences("MySaveFile1", Context.MODE_PRIVATE).edit().putString("myid", id() + "-2").commit();
		SaveActivity again = open(null);
		again.postFile();
		untilDialog("备份成功！退出云备份！");
		File dat = new File(APP_DIR, FILES[2]);
		dat.delete();
		// A directory where the .dat file should be makes writing it back fail; the test then only
		// waits for downId to reach 2 and checks that no dialog 2 is left.
		dat.mkdir();
		try {
			again.doRestore();
			until(() -> again.downId == 2);
			assertNull(shadowOf(again).getDialogById(2));
		} finally {
			// Deleting the directory lets later tests write the file again.
			dat.delete();
		}

		// With no active network both buttons toast at once, before any request, so no waiting is
		// needed; each reset makes sure the next assertion sees only its own toast.
		shadowOf((ConnectivityManager) save.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		save.findViewById(R.id.saveBtn).performClick();
		assertEquals("请检查网络是否连接！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		save.findViewById(R.id.restoreBtn).performClick();
		assertEquals("请检查网络是否连接！", ShadowToast.getTextOfLatestToast());
	}
}
