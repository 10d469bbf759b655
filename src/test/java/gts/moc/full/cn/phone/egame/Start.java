package gts.moc.full.cn.phone.egame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gts.gtscloud.SaveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test): mvn test -Dtest=Start#mvz starts MVZ from its launcher intent, with the
 * stand-in game server up, and prints what the screen holds; Start#saveActivity does the same for
 * the cloud save screen, started by its intent with the extra "Regist".
 */
public class Start extends AppHarness {

	@Test
	public void mvz() throws InterruptedException {
		show(launch());
	}

	@Test
	public void saveActivity() throws InterruptedException {
		// The "regist" system property sets the extra; it is empty when unset.
		Intent intent = new Intent(app(), SaveActivity.class).putExtra("Regist", System.getProperty("regist", ""));
		show(Robolectric.buildActivity(SaveActivity.class, intent).setup().get());
	}

	private static void show(Activity activity) throws InterruptedException {
		// The wait lets startup's background requests finish before the screen is printed.
		Thread.sleep(1000);
		idle();
		System.out.println("=== " + activity.getClass().getName() + " ===");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("to the engine: " + ShadowCocos2dxMessages.sent);
	}

	private static void print(View v, String indent) {
		String line = indent + v.getClass().getSimpleName();
		try {
			// getResourceEntryName throws for an id that is not a resource, such as a generated
			// one.
			line += v.getId() > 0 ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (Resources.NotFoundException e) {
			// a view without a named id
		}
		// Only views that are not visible are marked.
		line += v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		if (v instanceof TextView)
			line += " \"" + ((TextView) v).getText() + "\"";
		System.out.println(line);
		// Each level of children is indented two more spaces.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
