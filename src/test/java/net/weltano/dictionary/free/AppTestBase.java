package net.weltano.dictionary.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
		// Each test gets a running mirror serving stubs/mirror before anything is installed.
		MirrorServer.start(new File("stubs/mirror"));
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Leaves the sample book where an install leaves it: dict.db from the mirror's zip, fav.db from assets. */
	String installBook() throws Exception {
		// This is the databases folder beside the files folder, the same place the install uses.
		File dir = new File(app.getFilesDir().getParent(), "databases");
		dir.mkdirs();
		Files.write(new File(dir, "dict.db").toPath(), sampleBook());
		try (InputStream fav = app.getAssets().open("fav.db")) {
			Files.copy(fav, new File(dir, "fav.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// basewascreated marks the install as done, so the launch screen goes straight to the main
		// screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dbpath", dir.getPath()).putBoolean("basewascreated", true).commit();
		return dir.getPath();
	}

	static final File SAMPLE_ZIP = new File("stubs/mirror/books/ende/1/dict.db.zip");

	/** dict.db as the mirror's sample zip holds it. */
	static byte[] sampleBook() throws Exception {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(SAMPLE_ZIP))) {
			// The first entry of the sample zip is taken as dict.db.
			zip.getNextEntry();
			return zip.readAllBytes();
		}
	}

	/** A port of 127.0.0.1 where nothing listens. */
	static int deadPort() throws Exception {
		// Closing the socket frees the bound port, so nothing listens on it afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for 30 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 600 tries of 50 ms each give the 30 s limit.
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
		// Pausing first closes the previous screen's database as Android would, so each new screen
		// has to reopen it.
		if (current != null)
			current.pause();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller;
		// Runs the work that create and resume posted.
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
