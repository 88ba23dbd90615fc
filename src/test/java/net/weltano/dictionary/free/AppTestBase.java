package net.weltano.dictionary.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import net.weltano.dictionary.free.host.MirrorServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every test runs with the mirror stand-in serving the sample book and https routed to it, in
 * the app's own MyApplication.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	MyApplication app;

	@Before
	public void startMirror() throws Exception {
		MirrorServer.start(new File("stubs/mirror"));
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Leaves the sample book where an install leaves it: dict.db from the mirror's zip, fav.db from assets. */
	String installBook() throws Exception {
		File dir = new File(app.getFilesDir().getParent(), "databases");
		dir.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream("stubs/mirror/books/ende/1/dict.db.zip"))) {
			zip.getNextEntry();
			copy(zip, new File(dir, "dict.db"));
		}
		try (InputStream fav = app.getAssets().open("fav.db")) {
			copy(fav, new File(dir, "fav.db"));
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dbpath", dir.getPath()).putBoolean("basewascreated", true).commit();
		return dir.getPath();
	}

	static void copy(InputStream in, File to) throws Exception {
		try (OutputStream out = new FileOutputStream(to)) {
			in.transferTo(out);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for 30 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	ActivityController<? extends Activity> current;

	/** Starts an activity as Android does, pausing the one on screen first. */
	<T extends Activity> T start(Class<T> cls, Intent intent) {
		if (current != null)
			current.pause();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller;
		idle();
		return controller.get();
	}

	<T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
