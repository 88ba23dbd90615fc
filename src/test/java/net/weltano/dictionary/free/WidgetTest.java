/*
 * Drives WordAppWidgetProvider through Robolectric's widget shadow. Creating a widget fills it
 * with a random entry of the stored direction, the next-button broadcast refreshes it, and tapping
 * the article starts WordActivity for the shown word. Other tests watch for leaked cursors under
 * StrictMode, build a one-entry book, and call getCategoryPath after opening the database by
 * reflection.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class WidgetTest extends AppTestBase {

	/**
	 * German words of the installed book; every direction-2 pick must fall in this set.
	 */
	static final List<String> GERMAN = Arrays.asList("Hund", "Katze", "Brot", "Wasser", "Haus", "laufen");

	@Test
	public void theWidgetShowsARandomEntryOfItsDirectionAndATapOpensIt() throws Exception {
		installBook();
		// Direction 2 is expected to give only German words.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widgetDirectionInt", 2).commit();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(WordAppWidgetProvider.class, R.layout.widget);
		View widget = shadowOf(manager).getViewFor(id);
		String first = ((TextView) widget.findViewById(R.id.widgetWord)).getText().toString();
		assertTrue(first, GERMAN.contains(first));
		// The first fill counts the book's entries and stores 13.
		assertEquals(13, PreferenceManager.getDefaultSharedPreferences(app).getInt("dbwordscount", 0));

		for (int i = 0; i < 5; i++) {
			// Several refreshes are made because one random pick could land in the set by chance,
			// and each must still be German.
			app.sendBroadcast(new Intent(app, WordAppWidgetProvider.class).setAction(WordAppWidgetProvider.nextButtonAction));
			idle();
			widget = shadowOf(manager).getViewFor(id);
			assertTrue(GERMAN.contains(((TextView) widget.findViewById(R.id.widgetWord)).getText().toString()));
		}

		String shown = ((TextView) widget.findViewById(R.id.widgetWord)).getText().toString();
		widget.findViewById(R.id.widgetArticle).performClick();
		Intent open = nextStarted();
		assertEquals(WordActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(shown, open.getStringExtra("caseword"));
		start(WordActivity.class, open);
		// Opening the entry adds it to history as the only item.
		assertEquals(Arrays.asList(shown), MainScreenTest.history(app));
	}

	/**
	 * Repeated collection with short sleeps gives finalizers time to run, so unclosed cursors get
	 * reported.
	 */
	static void collectGarbage() throws Exception {
		for (int i = 0; i < 3; i++) {
			System.gc();
			System.runFinalization();
			Thread.sleep(50);
		}
	}

	@Test
	public void aRefreshLeavesNoCursorOpen() throws Exception {
		installBook();
		collectGarbage();
		AtomicInteger leaked = new AtomicInteger();
		// Only the widget's random picks count: what earlier tests left may still be finalized here.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, violation -> {
					// Counts only reports whose message contains the random-pick query, so leaks
					// left by earlier tests are ignored.
					if (String.valueOf(violation.getMessage()).contains("FROM dictionary WHERE _id=?"))
						leaked.incrementAndGet();
				}).build());
		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(app);
			shadowOf(manager).createWidget(WordAppWidgetProvider.class, R.layout.widget);
			collectGarbage();
		} finally {
			// Restores the lax policy even if widget creation throws, so later tests run without
			// the listener.
			StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		}
		assertEquals(0, leaked.get());
	}

	@Test
	public void aOneEntryBookStillShowsItsEntry() throws Exception {
		File dict = new File(installBook(), "dict.db");
		dict.delete();
		SQLiteDatabase book = SQLiteDatabase.openOrCreateDatabase(dict, null);
		// A plain descr text column with one row and no blob column.
		book.execSQL("CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descr TEXT, direction INTEGER, parentid INTEGER)");
		book.execSQL("INSERT INTO dictionary VALUES (1, 'fox', 'fox', 'der Fuchs', 1, 0)");
		book.close();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(WordAppWidgetProvider.class, R.layout.widget));
		// With one entry, the random pick must still land on it.
		assertEquals("fox", ((TextView) widget.findViewById(R.id.widgetWord)).getText().toString());
		assertEquals("der Fuchs", ((TextView) widget.findViewById(R.id.widgetArticle)).getText().toString());
	}

	@Test
	public void theCategoryPathLeavesOutTheTopCase() throws Exception {
		installBook();
		WordAppWidgetProvider provider = new WordAppWidgetProvider();
		// openDatabase is private and takes a Context. Invoking it opens the provider's database
		// before getCategoryPath is called.
		Method open = WordAppWidgetProvider.class.getDeclaredMethod("openDatabase", Context.class);
		open.setAccessible(true);
		assertTrue((Boolean) open.invoke(provider, app));
		// Id 3 gives its path without the top case, and the test expects ids 1 and 0 to give an
		// empty path.
		assertEquals("Food and drink", provider.getCategoryPath(3));
		assertEquals("", provider.getCategoryPath(1));
		assertEquals("", provider.getCategoryPath(0));
	}
}
