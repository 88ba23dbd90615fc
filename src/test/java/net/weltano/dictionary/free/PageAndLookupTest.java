/*
 * Checks page building and word lookup on the app object that AppTestBase provides. The first test
 * stores theme and font preferences, builds a page from tagged markup and checks which colour
 * resource wraps each tag. The second follows lookupWord and findPrefixMatch through a hit, misses
 * and blank input. The third replaces the installed book with one that has an encrypted table and
 * a gzipped description blob.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class PageAndLookupTest extends AppTestBase {

	/**
	 * Builds the opening font tag the page should contain for a colour resource, so the assertions
	 * compare against whatever value the resources hold.
	 */
	String font(int id) {
		return "<font color=" + app.getString(id) + ">";
	}

	@Test
	public void buildPageColoursTheTagsForTheThemeAndWrapsNumbering() {
		// commit writes synchronously, so buildPage on the next line already sees theme 3 and size
		// 24. The assertions then expect 18.0pt and the green colour resources.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listTheme", "3").putString("fontsize", "24").commit();
		String page = app.buildPage("1. <num>n</num> {pl} a) x <t>t</t><tr>r</tr><sppart>v</sppart> #tavsp", "Title", true);
		assertTrue(page.contains("<body bgcolor=\"" + app.getString(R.string.greenbg) + "\"><h3>Title</h3>"));
		assertTrue(page.contains("font-size: 18.0pt") && page.contains("@font-face"));
		assertTrue(page.contains(font(R.string.greenb1) + "1. </font>"));
		assertTrue(page.contains(font(R.string.greennum) + "n</font>"));
		assertTrue(page.contains(font(R.string.greenb1) + "{pl}</font>"));
		assertTrue(page.contains(" " + font(R.string.greenb3) + "a)</font> x"));
		assertTrue(page.contains(font(R.string.greensynonim) + "[t]</font>" + font(R.string.greensynonim) + "[r]</font><br />"));
		assertTrue(page.contains(font(R.string.greensppart) + "v</font> " + app.getString(R.string.greensppart)));

		// With theme 9 and the embedded font off, the page should have a black background, keep
		// the num tags as they were and have no font-face rule.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listTheme", "9").putBoolean("useEmbeddedFont", false).commit();
		page = app.buildPage("<num>n</num>", "T", true);
		assertTrue(page.contains("bgcolor=\"#000000\"") && page.contains("<num>n</num>"));
		assertFalse(page.contains("@font-face"));
	}

	@Test
	public void lookupFindsHitsAndFindPrefixMatchOffersTheLongestPrefixOfAMissOnce() throws Exception {
		installBook();
		// The surrounding spaces and the capital letter still find the entry, and a hit leaves no
		// pending query.
		WordEntry hit = app.lookupWord(" Dough ");
		assertEquals("dough", hit.getCaseWord());
		assertEquals(13, (int) hit.getDictId());
		assertFalse(app.hasPendingQuery());

		// A miss leaves the query pending. The first prefix match returns "dough", the longest
		// stored prefix of "doughnuts", and a second call returns empty, so each miss is offered
		// only once.
		assertNull(app.lookupWord("doughnuts"));
		assertTrue(app.hasPendingQuery());
		assertEquals("dough", app.findPrefixMatch());
		assertEquals("", app.findPrefixMatch());

		// "xyz" has no stored prefix, so the match is empty, and whitespace-only input is not kept
		// as pending.
		assertNull(app.lookupWord("xyz"));
		assertEquals("", app.findPrefixMatch());
		assertNull(app.lookupWord("   "));
		assertFalse(app.hasPendingQuery());
	}

	@Test
	public void aBookWithTheEncryptedTableKeepsGzippedDescriptions() throws Exception {
		File dir = new File(installBook());
		// Deleting the installed book lets openOrCreateDatabase start an empty file that holds
		// only the tables created below.
		new File(dir, "dict.db").delete();
		SQLiteDatabase book = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dict.db"), null);
		book.execSQL("CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descrblob BLOB, direction INTEGER, parentid INTEGER)");
		// The table has a column but no rows, and the test expects its presence alone to switch
		// the database to blob descriptions.
		book.execSQL("CREATE TABLE encrypted (x)");
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(blob)) {
			gzip.write("der <b>Fuchs</b>".getBytes("UTF-8"));
		}
		ContentValues row = new ContentValues();
		row.put("word", "fox");
		row.put("caseword", "Fox");
		row.put("descrblob", blob.toByteArray());
		row.put("direction", 1);
		book.insert("dictionary", null, row);
		book.close();

		// The blob is gzip of the plain text, so the description read back must equal the text
		// written. Bytes that are not gzip decode to an empty string.
		assertEquals("der <b>Fuchs</b>", app.lookupWord("fox").getDescription());
		assertTrue(app.getDatabase().useBlobDescriptions);
		assertEquals("", new PayloadDecoder().decode(new byte[] {1, 2, 3}));
	}
}
