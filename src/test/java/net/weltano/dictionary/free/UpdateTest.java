/*
 * Drives DictionaryUpdater and checks what it writes to preferences. checkForUpdate fetches and
 * parses the short info. checkNewDbVersion and parseShortInfo are fed text from info, which puts a
 * version and a zip size into a resources document.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

public class UpdateTest extends AppTestBase {

	/**
	 * Only the version and the zip size vary; the other sizes are fixed.
	 */
	static String info(String version, String zipSize) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><resources><string name=\"dbversion\">" + version
				+ "</string><string name=\"dictdbsize\">3145728</string><string name=\"dictdbzipsize\">" + zipSize
				+ "</string><string name=\"imagessize\">0</string></resources>";
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void restoreHost() {
		// Clears the per-host port, so that host falls back to the common mirror.port in later
		// tests.
		System.clearProperty("mirror.port.www.primary-host.example");
	}

	@Test
	public void theInfoFileGivesTheAdSettingsAndVersion() throws Exception {
		DictionaryUpdater updater = new DictionaryUpdater(app);
		// A fresh updater writes the ad weights and IDs into preferences and the banner manager,
		// yet stores no updated version.
		assertTrue(updater.checkForUpdate());
		assertEquals(1, (int) updater.dbVersion);
		assertEquals(50, prefs().getInt("MopubWeight", 0));
		assertEquals("sample-mobfox", prefs().getString("MobFoxID", ""));
		assertEquals(30, app.adBannerManager.mobFoxWeight);
		assertEquals(0, prefs().getInt("updated_dbversion", 0));
	}

	@Test
	public void theMainScreenChecksForUpdatesWhenItResumes() throws Exception {
		installBook();
		start(MainActivity.class);
		// The check runs off the test thread, so the test polls until the weight appears.
		waitFor(() -> prefs().getInt("MopubWeight", 0) == 50);
	}

	@Test
	public void theMirrorAnswersWhenTheFirstHostFails() throws Exception {
		// Sends that host to the port from deadPort(). checkForUpdate must still succeed and store
		// the weight.
		System.setProperty("mirror.port.www.primary-host.example", Integer.toString(deadPort()));
		assertTrue(new DictionaryUpdater(app).checkForUpdate());
		assertEquals(50, prefs().getInt("MopubWeight", 0));
	}

	@Test
	public void aNewerVersionIsStoredAndTheInstallScreenUsesIt() {
		DictionaryUpdater updater = new DictionaryUpdater(app);
		// Version 1 is not newer and stores nothing. Version 2 returns 2 and stores its zip size
		// of 2097152 bytes, which the install screen shows as 2.00 MB.
		assertEquals(0, updater.checkNewDbVersion(info("1", "2097152")));
		assertEquals(0, prefs().getInt("updated_dbversion", 0));
		assertEquals(2, updater.checkNewDbVersion(info("2", "2097152")));
		assertEquals(2097152, prefs().getInt("updated_dictdbzipsize", 0));

		DBCopyActivity activity = start(DBCopyActivity.class);
		assertEquals(app.getString(R.string.downloadvolume) + ": " + String.format("%.02f", 2.0f) + app.getString(R.string.mb),
				((TextView) activity.findViewById(R.id.dbc_zipsizetext)).getText().toString());
	}

	@Test
	public void aBrokenInfoFileChangesNothing() {
		DictionaryUpdater updater = new DictionaryUpdater(app);
		// A zip size that is not a number, or a document without its closing tag, returns 0 and
		// writes no version.
		assertEquals(0, updater.checkNewDbVersion(info("2", "big")));
		assertEquals(0, updater.checkNewDbVersion(info("2", "1").replace("</resources>", "")));
		assertFalse(prefs().contains("updated_dbversion"));
		// A bad mopubweight keeps the parse from storing any ad weight, even though a valid
		// dbversion follows.
		updater.parseShortInfo("<resources><string name=\"mopubweight\">x</string><string name=\"dbversion\">7</string>");
		assertFalse(prefs().contains("MopubWeight"));
	}
}
