/*
 * Drives MainActivity in reference mode, where rows are cases and tapping one opens a new
 * MainActivity one level down. The open helper clicks a row, runs queued work, checks that the
 * started intent targets MainActivity and starts it, and title reads the top text view. The second
 * test compares plain and filtered searches and ties supportsSearch to the fullsearch table.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class ReferenceBookTest extends AppTestBase {

	/**
	 * Clicking a case must start another MainActivity rather than an entry screen, and the
	 * returned screen is built from that intent.
	 */
	MainActivity open(MainActivity from, int row) {
		shadowOf((ListView) from.findViewById(R.id.main_listView)).performItemClick(row);
		idle();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return start(MainActivity.class, next);
	}

	static String title(MainActivity screen) {
		return ((TextView) screen.findViewById(R.id.main_topTextView)).getText().toString();
	}

	@Test
	public void casesOpenInNewScreensWithTheirCasesWordsAndTitle() throws Exception {
		installBook();
		// Set before the start, so the first screen lists books rather than words.
		app.isReference = true;
		MainActivity top = start(MainActivity.class);
		assertEquals(Arrays.asList("English - German"), top.wordLabels);
		assertEquals(app.getString(R.string.shortname), title(top));

		MainActivity book = open(top, 0);
		assertEquals("English - German", title(book));
		assertEquals(Arrays.asList("Animals", "Food and drink", "Home", "Actions"), book.wordLabels);
		((EditText) book.findViewById(R.id.main_searchEdit)).setText("h");
		assertEquals(Arrays.asList("Home", "Haus", "house", "Hund"), book.wordLabels);
		assertEquals(100000004, (int) book.wordIds.get(0));
		((EditText) book.findViewById(R.id.main_searchEdit)).setText("");

		MainActivity animals = open(book, 0);
		assertEquals("Animals", title(animals));
		assertEquals(Arrays.asList("dog", "cat", "Hund", "Katze"), animals.wordLabels);
		shadowOf((ListView) animals.findViewById(R.id.main_listView)).performItemClick(1);
		// A word tap keeps this screen, appends the word to the title after two spaces and a bar,
		// and starts an entry screen for it.
		assertEquals("Animals  |  cat", title(animals));
		assertEquals("cat", nextStarted().getStringExtra("caseword"));
	}

	@Test
	public void aBookWithTheFullsearchTableMatchesAnywhereInANameOthersFromTheStart() throws Exception {
		String dir = installBook();
		DatabaseHelper db = app.getDatabase();
		// Without fullsearch, only the filtered queries find "nimal" and "ough", which sit inside
		// names rather than at their start.
		assertEquals(false, db.supportsSearch());
		assertEquals(0, db.searchCases("nimal").getCount());
		assertEquals(1, db.searchCasesFiltered("nimal").getCount());
		assertEquals(0, db.searchWords("ough").getCount());
		assertEquals(1, db.searchWordsFiltered("ough").getCount());
		// supportsSearch is asked again after close and must report the new table, so its answer
		// reflects the file at the time of the call.
		db.close();
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(dir + "/dict.db", null, SQLiteDatabase.OPEN_READWRITE);
		raw.execSQL("CREATE TABLE fullsearch (x)");
		raw.close();
		assertEquals(true, db.supportsSearch());
	}
}
