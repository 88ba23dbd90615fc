/*
 * Drives the install screen, DBCopyActivity, against the local mirror server started by the base
 * class. It covers downloading, unpacking and moving on to MainActivity, cancelling and installing
 * again, fetching a newer book version, falling back between mirrors, and refusing bad downloads
 * or archives. The server is steered through system properties: a per-chunk delay and per-host
 * ports, which restoreMirror clears after each test. Most tests end in pressInstallAndWait.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.weltano.dictionary.free.host.MirrorServer;

import org.junit.After;
import org.junit.Test;

public class InstallTest extends AppTestBase {

	static final long ZIP_SIZE = SAMPLE_ZIP.length();

	@After
	public void restoreMirror() {
		// mirror.port is not cleared here; the test that changes it puts it back in its own
		// finally block.
		System.clearProperty("mirror.chunkDelayMs");
		System.clearProperty("mirror.port.www.mirror-one.example");
		System.clearProperty("mirror.port.www.mirror-two.example");
	}

	DBCopyActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Launching through the package's launcher intent also checks that DBCopyActivity is the
		// entry point.
		assertEquals(DBCopyActivity.class.getName(), launch.getComponent().getClassName());
		return start(DBCopyActivity.class, launch);
	}

	String status(DBCopyActivity activity) {
		return ((TextView) activity.findViewById(R.id.dbc_status)).getText().toString();
	}

	Intent pressInstallAndWait(DBCopyActivity activity) throws Exception {
		activity.findViewById(R.id.dbc_buttonInstall).performClick();
		final Intent[] next = new Intent[1];
		// The one-element array carries the started intent out of the lambda. Stopping also on the
		// copy error, once copying has ended, lets a failed install return null instead of running
		// into waitFor's 30-second limit.
		waitFor(() -> (next[0] = nextStarted()) != null || (!activity.copying && status(activity).equals(app.getString(R.string.copydberror))));
		return next[0];
	}

	@Test
	public void installDownloadsUnpacksAndOpensTheMainScreen() throws Exception {
		DBCopyActivity activity = launch();
		assertTrue(((TextView) activity.findViewById(R.id.dbc_zipsizetext)).getText().toString().startsWith(app.getString(R.string.downloadvolume)));
		Intent next = pressInstallAndWait(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String dbPath = PreferenceManager.getDefaultSharedPreferences(app).getString("dbpath", "");
		assertTrue(new File(dbPath, "dict.db").length() > 0);
		assertTrue(new File(dbPath, "fav.db").exists());
		// The downloaded zip is gone once it has been unpacked.
		assertFalse(new File(dbPath, "dict.db.zip").exists());
	}

	@Test
	public void anInstalledBookOpensTheMainScreenAtOnce() throws Exception {
		installBook();
		launch();
		// With a book already installed, launch forwards to MainActivity without Install being
		// pressed.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cancelStopsTheDownloadAndTheNextInstallResumesIt() throws Exception {
		// A 400 ms delay per chunk keeps the download going long enough to cancel it part way.
		System.setProperty("mirror.chunkDelayMs", "400");
		DBCopyActivity activity = launch();
		Button install = (Button) activity.findViewById(R.id.dbc_buttonInstall);
		install.performClick();
		TextView volume = (TextView) activity.findViewById(R.id.dbc_status_vol);
		// The volume text ending in the bytes unit shows that data has arrived; the second click
		// then cancels.
		waitFor(() -> volume.getText().toString().endsWith(app.getString(R.string.bytes)));
		install.performClick();
		assertFalse(install.isEnabled()); // the screen does not wait on its thread for the download to stop
		waitFor(() -> install.isEnabled());
		assertEquals(app.getString(R.string.cancelled), status(activity));
		assertEquals(app.getString(R.string.install), install.getText().toString());
		File partial = new File(activity.phonePath, "dict.db.zip");
		// The partial zip stays on disk, shorter than the full archive.
		assertTrue(partial.length() > 0 && partial.length() < ZIP_SIZE);
		assertNull(nextStarted());

		System.clearProperty("mirror.chunkDelayMs");
		assertNotNull(pressInstallAndWait(activity));
		assertTrue(new File(activity.phonePath, "dict.db").length() > 0);
	}

	@Test
	public void installFetchesABookNewerThanTheStringsWithOnePress() throws Exception {
		// version 2 of the sample book, stored uncompressed so its zip has another size
		File root = Files.createTempDirectory("mirror").toFile();
		File zip = new File(root, "books/ende/2/dict.db.zip");
		zip.getParentFile().mkdirs();
		byte[] book = sampleBook();
		book[63] = 2; // SQLite's user_version, the book's version
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.setLevel(0);
			out.putNextEntry(new ZipEntry("dict.db"));
			out.write(book);
		}
		String info = new String(Files.readAllBytes(new File("stubs/mirror/books/ende/dictshortinfo.xml").toPath()), StandardCharsets.UTF_8);
		// dictshortinfo.xml is copied with its dbversion raised to 2 and the old zip size replaced
		// by the new zip's length, so the announced size matches the stored archive.
		Files.write(new File(root, "books/ende/dictshortinfo.xml").toPath(), info.replace("\"dbversion\">1<", "\"dbversion\">2<")
				.replace(">" + ZIP_SIZE + "<", ">" + zip.length() + "<").getBytes(StandardCharsets.UTF_8));
		String port = System.getProperty("mirror.port");
		// A second server on that root takes over mirror.port, and the finally block restores the
		// old value for later tests.
		System.setProperty("mirror.port", Integer.toString(MirrorServer.listen(root)));
		try {
			Intent next = pressInstallAndWait(launch());
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			System.setProperty("mirror.port", port);
		}
		String dbPath = PreferenceManager.getDefaultSharedPreferences(app).getString("dbpath", "");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath + "/dict.db", null, SQLiteDatabase.OPEN_READONLY);
		// The installed dict.db reports user_version 2, so the newer book was the one fetched.
		assertEquals(2, db.getVersion());
		db.close();
	}

	@Test
	public void aFailedMirrorFallsBackToAnother() throws Exception {
		// The first mirror host is pointed at a closed port, and the install still completes
		// through the second.
		System.setProperty("mirror.port.www.mirror-one.example", Integer.toString(deadPort()));
		assertNotNull(pressInstallAndWait(launch()));
	}

	@Test
	public void aFailedInstallShowsTheCopyError() throws Exception {
		String dead = Integer.toString(deadPort());
		System.setProperty("mirror.port.www.mirror-one.example", dead);
		System.setProperty("mirror.port.www.mirror-two.example", dead);
		DBCopyActivity activity = launch();
		assertNull(pressInstallAndWait(activity));
		assertEquals(app.getString(R.string.copydberror), status(activity));
		assertTrue(activity.findViewById(R.id.dbc_buttonInstall).isEnabled());
		// When both hosts refuse, Install is enabled again and no dbpath is stored.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("dbpath", ""));
	}

	@Test
	public void aDownloadOfAnotherLengthIsRefused() throws Exception {
		DBCopyActivity activity = launch();
		// Announcing one byte more than the real zip makes downloadFile report failure and delete
		// the file it wrote.
		activity.downloadSize = ZIP_SIZE + 1;
		File target = new File(activity.phonePath, "dict.db.zip");
		assertFalse(activity.downloadFile("https://www.mirror-one.example/books/ende/1/dict.db.zip", target.getPath()));
		assertFalse(target.exists());
	}

	/** Puts an archive where a finished download leaves it, so Install unpacks it straight away. */
	DBCopyActivity installArchive(String entry) throws Exception {
		File zip = new File(app.getFilesDir().getParent(), "databases/dict.db.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("not a book".getBytes("UTF-8"));
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// The preferences give version 1 and this archive's own length as the zip size; the entry
		// holds plain text, so each call ends in the copy error.
		editor.putInt("updated_dbversion", 1).putInt("updated_dictdbzipsize", (int) zip.length()).commit();
		DBCopyActivity activity = launch();
		assertNull(pressInstallAndWait(activity));
		assertEquals(app.getString(R.string.copydberror), status(activity));
		return activity;
	}

	@Test
	public void unpackingRefusesEntriesOutsideTheFolderAndNeedsDictDb() throws Exception {
		// The entry's ../ would place it beside the databases folder; the check shows that nothing
		// was written there.
		installArchive("../escaped.db");
		assertFalse(new File(app.getFilesDir().getParent(), "escaped.db").exists());
		// An archive with no dict.db entry also ends in the copy error.
		installArchive("other.db");
	}
}
