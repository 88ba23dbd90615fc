/*
 * Checks the history and favorites screens against entries written through DatabaseHelper before
 * each test. It covers listing order, opening a row, removing rows from the long-press menu, and
 * clearing everything through the side menu and its confirmation. Screens are started again after
 * changes made outside them. MainScreenTest.history reads fav.db to confirm that each change
 * reached the database.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HistoryAndFavoritesTest extends AppTestBase {

	DatabaseHelper db;

	@Before
	public void readSomeEntries() throws Exception {
		installBook();
		db = app.getDatabase();
		// cat is added twice with dict id 2; the second call deletes the first row, so history
		// lists cat then dog, each once.
		db.addToHistory("cat", "cat", 1, 2, false);
		db.addToHistory("dog", "dog", 1, 1, false);
		db.addToHistory("cat", "cat", 1, 2, false);
		db.addFavorite("bread", "bread", 1, 3, false);
		db.addFavorite("haus", "Haus", 2, 11, false);
	}

	/** Long-presses a row and picks an item of the context menu it opens. */
	static void longPress(Activity screen, int listId, int row, int item) {
		ListView list = (ListView) screen.findViewById(listId);
		// populateItems makes the ListView create its row views, so that getChildAt finds the row.
		shadowOf(list).populateItems();
		list.getChildAt(row).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	static void pickSideMenu(Activity screen, ListView sideMenu, String label) {
		// Each item is compared to the label with equals, and every equal item is clicked.
		for (int i = 0; i < sideMenu.getCount(); i++)
			if (sideMenu.getItemAtPosition(i).equals(label))
				shadowOf(sideMenu).performItemClick(i);
		idle();
	}

	@Test
	public void historyListsNewestFirstOpensRemovesAndClears() {
		HistoryActivity screen = start(HistoryActivity.class);
		assertEquals(Arrays.asList("cat", "dog"), screen.wordList);
		// Row 1 is dog, dict id 1; opening it records it in history, so the restarted screen lists
		// dog first.
		shadowOf((ListView) screen.findViewById(R.id.hist_listView)).performItemClick(1);
		Intent opened = nextStarted();
		assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("dictid", 0));
		screen = start(HistoryActivity.class);
		assertEquals(Arrays.asList("dog", "cat"), screen.wordList);

		// Item 0 of the long-press menu on row 0 takes dog out of both the list and fav.db.
		longPress(screen, R.id.hist_listView, 0, 0);
		assertEquals(Arrays.asList("cat"), screen.wordList);
		assertEquals(Arrays.asList("cat"), MainScreenTest.history(app));
		longPress(screen, R.id.hist_listView, 0, 1);
		assertTrue(screen.wordList.isEmpty() && MainScreenTest.history(app).isEmpty());

		db.addToHistory("dog", "dog", 1, 1, false);
		screen = start(HistoryActivity.class);
		pickSideMenu(screen, screen.sideMenuList, app.getString(R.string.clearhist));
		// Clearing takes effect only after the confirmation's positive button is pressed, and idle
		// lets the list refresh.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.wordList.isEmpty() && MainScreenTest.history(app).isEmpty());
	}

	@Test
	public void favoritesListsOpensUnstarsAndClears() {
		// With showArticleNearList set, the tapped favourite opens in the right pane, and reading
		// it puts Haus at the top of history.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
		FavoritesActivity screen = start(FavoritesActivity.class);
		assertEquals(Arrays.asList("Haus", "bread"), screen.favoriteWords);
		shadowOf((ListView) screen.findViewById(R.id.fav_listView)).performItemClick(0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fav_rightLinearLayout).getVisibility());
		assertEquals(Arrays.asList("Haus", "cat", "dog"), MainScreenTest.history(app));
		// The star in that pane unfavourites dict id 11 and drops Haus from the list.
		screen.findViewById(R.id.fav_AddFavButton).performClick();
		assertEquals(Arrays.asList("bread"), screen.favoriteWords);
		assertEquals(false, db.isFavorite(11));

		longPress(screen, R.id.fav_listView, 0, 1);
		assertTrue(screen.favoriteWords.isEmpty());
		assertEquals(0, db.getFavoritesCursor().getCount());

		db.addFavorite("dog", "dog", 1, 1, false);
		screen = start(FavoritesActivity.class);
		pickSideMenu(screen, screen.sideMenuListView, app.getString(R.string.clearfav));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.favoriteWords.isEmpty());
		assertEquals(0, db.getFavoritesCursor().getCount());
	}
}
