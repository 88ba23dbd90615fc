package net.weltano.dictionary.free;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

/**
 * Opens the two databases in the folder of the "dbpath" preference: dict.db, the downloaded book
 * (read-only), and fav.db, the user's favorites and history (read-write). dict.db has the tables
 * dictionary(_id, word, caseword, descr or descrblob, direction, parentid) and structure(_id,
 * casename, parentid); "word" is the lowercase search form and "caseword" what is shown. fav.db
 * has favorites and history, both (_id INTEGER PRIMARY KEY AUTOINCREMENT, dict_id, word, caseword,
 * direction, isreference), read newest first.
 */
public class DatabaseHelper {

	private static final String DICT_DB_FILE_NAME = "dict.db";
	private static final String FAV_DB_FILE_NAME = "fav.db";

	MyApplication app;
	SQLiteDatabase dictDb;
	SQLiteDatabase favDb;

	/**
	 * True when dict.db has a table named "encrypted": descriptions are then gzipped in descrblob
	 * and go through PayloadDecoder.
	 */
	public Boolean useBlobDescriptions = false;

	public DatabaseHelper(MyApplication app) {
		this.app = app;
	}

	public void open() {
		String dbPath = PreferenceManager.getDefaultSharedPreferences(app).getString("dbpath", "");
		// The book is only read, so it opens read-only; fav.db is written by the favorite and
		// history calls.
		dictDb = SQLiteDatabase.openDatabase(dbPath + "/" + DICT_DB_FILE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		favDb = SQLiteDatabase.openDatabase(dbPath + "/" + FAV_DB_FILE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// This must follow both opens: hasTable goes through dict(), which calls open() again
		// while either database is still closed.
		useBlobDescriptions = hasTable("encrypted");
	}

	public void close() {
		if (dictDb != null)
			dictDb.close();
		if (favDb != null)
			favDb.close();
		// Nulling both makes isOpen() false, so the next query reopens them.
		dictDb = null;
		favDb = null;
	}

	public boolean isOpen() {
		// If either database is closed, the next query reopens both.
		return dictDb != null && dictDb.isOpen() && favDb != null && favDb.isOpen();
	}

	/**
	 * The open dict.db's version (its user_version), or 0 when none is open.
	 */
	public int getVersion() {
		// Unlike the queries, this never reopens a closed helper.
		if (dictDb == null || !dictDb.isOpen())
			return 0;
		return dictDb.getVersion();
	}

	/**
	 * Screens close the helper when they pause or end, and the next screen may already be running
	 * (Android pauses one screen before the next is created, and ends it after the next resumes),
	 * so every query opens it again when it is closed.
	 */
	private SQLiteDatabase dict() {
		if (!isOpen())
			open();
		return dictDb;
	}

	private SQLiteDatabase fav() {
		if (!isOpen())
			open();
		return favDb;
	}

	private boolean hasTable(String name) {
		Cursor c = dict().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {name});
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	private String descrColumn() {
		return useBlobDescriptions ? "descrblob" : "descr";
	}

	// DICTIONARY ENTRIES

	/**
	 * The entry whose lowercase word equals the given one.
	 */
	public Cursor queryWord(String word) {
		// The text is lowercased because the word column holds the lowercase form. LIMIT 1 keeps
		// one row when several entries share the word.
		return dict().rawQuery("SELECT _id, word, caseword, " + descrColumn() + ", direction FROM dictionary WHERE word = ? LIMIT 1",
				new String[] {word.toLowerCase()});
	}

	/**
	 * Entries whose word starts with the text, in one direction, or in both when direction is 0.
	 */
	public Cursor searchWordsByDirection(String text, Integer direction) {
		String prefix = text.toLowerCase();
		// direction is unboxed here, so a null direction throws.
		if (direction == 0)
			return dict().rawQuery("SELECT _id, caseword FROM dictionary WHERE substr(word, 1, length(?1)) = ?1 ORDER BY word, _id",
					new String[] {prefix});
		return dict().rawQuery("SELECT _id, caseword FROM dictionary WHERE substr(word, 1, length(?1)) = ?1 AND direction = ?2 ORDER BY word, _id",
				new String[] {prefix, direction.toString()});
	}

	public Cursor getWordCursor(Integer id) {
		return dict().rawQuery("SELECT _id, word, caseword, " + descrColumn() + ", direction FROM dictionary WHERE _id = ?",
				new String[] {id.toString()});
	}

	public Cursor getReferenceWordCursor(Integer id) {
		return dict().rawQuery("SELECT _id, word, caseword, " + descrColumn() + ", direction, parentid FROM dictionary WHERE _id = ?",
				new String[] {id.toString()});
	}

	// REFERENCE BOOKS

	public Cursor getChildCases(Integer caseId) {
		return dict().rawQuery("SELECT _id, casename FROM structure WHERE parentid = ? ORDER BY _id", new String[] {caseId.toString()});
	}

	public Cursor getCaseWords(Integer caseId) {
		return dict().rawQuery("SELECT _id, caseword FROM dictionary WHERE parentid = ? ORDER BY _id", new String[] {caseId.toString()});
	}

	/**
	 * The name of a case, or "" when there is none with that id.
	 */
	public String getCaseName(Integer caseId) {
		Cursor c = dict().rawQuery("SELECT casename FROM structure WHERE _id = ?", new String[] {caseId.toString()});
		String name = "";
		if (c.moveToFirst())
			name = c.getString(0);
		c.close();
		return name;
	}

	/**
	 * A book that has a table named "fullsearch" in dict.db supports search: its cases and words
	 * are then found wherever the text stands in their name (the Filtered forms). Other books find
	 * only names that start with the text.
	 */
	public boolean supportsSearch() {
		return hasTable("fullsearch");
	}

	public Cursor searchCases(String text) {
		// casename is the display form, so it is lowercased before the prefix test.
		return dict().rawQuery("SELECT _id, casename FROM structure WHERE substr(lower(casename), 1, length(?1)) = ?1 ORDER BY casename",
				new String[] {text.toLowerCase()});
	}

	public Cursor searchCasesFiltered(String text) {
		// instr is 1-based and returns 0 when the text is absent, so > 0 means the text stands
		// anywhere in the name.
		return dict().rawQuery("SELECT _id, casename FROM structure WHERE instr(lower(casename), ?) > 0 ORDER BY casename",
				new String[] {text.toLowerCase()});
	}

	public Cursor searchWords(String text) {
		return searchWordsByDirection(text, 0);
	}

	public Cursor searchWordsFiltered(String text) {
		// No lower() is needed here: word is already the lowercase form.
		return dict().rawQuery("SELECT _id, caseword FROM dictionary WHERE instr(word, ?) > 0 ORDER BY word, _id",
				new String[] {text.toLowerCase()});
	}

	// FAVORITES AND HISTORY

	private void addEntry(String table, String word, String caseWord, Integer direction, Integer dictId, Boolean isReference) {
		ContentValues values = new ContentValues();
		values.put("dict_id", dictId);
		values.put("word", word);
		values.put("caseword", caseWord);
		values.put("direction", direction);
		// isReference is unboxed, so null throws; it is stored as 1 or 0.
		values.put("isreference", isReference ? 1 : 0);
		fav().insert(table, null, values);
	}

	private Cursor getEntries(String table) {
		// The table name is concatenated because it cannot be bound as a parameter; only
		// "favorites" and "history" are passed. AUTOINCREMENT ids only grow, so descending _id
		// lists newest first.
		return fav().rawQuery("SELECT _id, dict_id, word, caseword, direction FROM " + table + " ORDER BY _id DESC", null);
	}

	public Boolean isFavorite(Integer dictId) {
		Cursor c = fav().rawQuery("SELECT _id FROM favorites WHERE dict_id = ?", new String[] {dictId.toString()});
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public void addFavorite(String word, String caseWord, Integer direction, Integer dictId, Boolean isReference) {
		// Checking first keeps at most one favorite per dict_id, and a repeated add does nothing.
		if (!isFavorite(dictId))
			addEntry("favorites", word, caseWord, direction, dictId, isReference);
	}

	public void removeFavorite(Integer dictId) {
		// Deletes every favorite row with this dict_id.
		fav().delete("favorites", "dict_id = ?", new String[] {dictId.toString()});
	}

	public Cursor getFavoritesCursor() {
		return getEntries("favorites");
	}

	public void clearFavorites() {
		// A null where clause deletes all rows.
		fav().delete("favorites", null, null);
	}

	/**
	 * Records the entry being read. An entry already in history moves back to the top.
	 */
	public void addToHistory(String word, String caseWord, Integer direction, Integer dictId, Boolean isReference) {
		// Deleting first, then inserting, gives the entry a new, higher _id. For example, reading
		// cat, dog, cat lists cat, dog.
		removeFromHistory(dictId);
		addEntry("history", word, caseWord, direction, dictId, isReference);
	}

	public void removeFromHistory(Integer dictId) {
		fav().delete("history", "dict_id = ?", new String[] {dictId.toString()});
	}

	public Cursor getHistoryCursor() {
		return getEntries("history");
	}

	public void clearHistory() {
		fav().delete("history", null, null);
	}

}
