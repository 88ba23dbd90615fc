/*
 * The host's part of starting the app (Robolectric stands in for the phone): with the mirror
 * stand-in serving and every https URL routed to it, it launches the manifest's launcher activity
 * inside the app's own MyApplication, prints the install screen, presses Install as a user would,
 * waits for the install and prints the main screen that opens. Run it with the README's start
 * command.
 */
package net.weltano.dictionary.free.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MirrorServer.start(new File("stubs/mirror"));
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity install = launch(app, launch);
		print("Install screen", install);
		View button = install.findViewById(app.getResources().getIdentifier("dbc_buttonInstall", "id", app.getPackageName()));
		System.out.println("Pressing " + ((TextView) button).getText());
		button.performClick();
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				Thread.sleep(50);
		}
		if (next == null) {
			print("Install screen after 30 s", install);
			throw new AssertionError("the install did not open the main screen");
		}
		print("Main screen", launch(app, next));
	}

	static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void print(String title, Activity activity) {
		System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
