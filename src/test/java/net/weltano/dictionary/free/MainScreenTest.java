/*
 * Tests the main search screen on the installed sample book. It covers the word list as text is
 * typed and direction buttons are pressed, opening an entry in WordActivity or beside the list,
 * toggling a favourite with the star, and locating a tapped word. Rows are tapped through the
 * ListView shadow. Articles are read back as the HTML last loaded into the WebView.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	MainActivity main;

	@Before
	public void installTheBook() throws Exception {
		installBook();
	}

	MainActivity startMain() {
		return main = start(MainActivity.class);
	}

	void search(String text) {
		((EditText) main.findViewById(R.id.main_searchEdit)).setText(text);
	}

	static List<String> history(MyApplication app) {
		List<String> words = new ArrayList<String>();
		// History comes newest first, since DatabaseHelper orders it by _id descending, and the
		// shown caseword is collected.
		Cursor c = app.getDatabase().getHistoryCursor();
		while (c.moveToNext())
			words.add(c.getString(c.getColumnIndex("caseword")));
		c.close();
		return words;
	}

	String page() {
		// The article is the HTML last passed to loadDataWithBaseURL on the main WebView.
		return shadowOf((WebView) main.findViewById(R.id.main_webViewHtml)).getLastLoadDataWithBaseURL().data;
	}

	void clickRow(int position) {
		shadowOf((ListView) main.findViewById(R.id.main_listView)).performItemClick(position);
		idle();
	}

	static void alert(WebView view, String word) {
		// The word is handed to the WebChromeClient as a JavaScript alert with a no-op result, and
		// idle runs what that posts.
		shadowOf(view).getWebChromeClient().onJsAlert(view, "about:blank", word, new JsResult(result -> { }));
		idle();
	}

	@Test
	public void typingListsMatchesInTheChosenDirectionAndClearEmptiesIt() {
		startMain();
		// In the starting direction "do" matches dog and dough; direction 2 has no match, so
		// pressing it empties the list.
		search("do");
		assertEquals(Arrays.asList("dog", "dough"), main.wordLabels);
		main.findViewById(R.id.main_Dir2Button).performClick();
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("dictdirection", 0));
		assertTrue(main.wordLabels.isEmpty());
		search("h");
		assertEquals(Arrays.asList("Haus", "Hund"), main.wordLabels);
		// The middle button lists both directions ordered by lowercase word (haus, house, hund);
		// pressed again, it lists direction 1 only.
		main.findViewById(R.id.main_DirMidButton).performClick();
		assertEquals(Arrays.asList("Haus", "house", "Hund"), main.wordLabels);
		main.findViewById(R.id.main_DirMidButton).performClick();
		assertEquals(Arrays.asList("house"), main.wordLabels);
		main.findViewById(R.id.main_ClearButton).performClick();
		assertEquals("", ((EditText) main.findViewById(R.id.main_searchEdit)).getText().toString());
		// Clear empties the field and both parallel lists, labels and ids.
		assertTrue(main.wordLabels.isEmpty() && main.wordIds.isEmpty());
	}

	@Test
	public void aRowOpensTheEntryOnAPhoneAndRecordsIt() {
		startMain();
		search("cat");
		clickRow(0);
		Intent intent = nextStarted();
		assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("cat", intent.getStringExtra("caseword"));
		// cat is dict id 2, and it is recorded in history before the entry screen is started.
		assertEquals(2, intent.getIntExtra("dictid", 0));
		assertEquals(Arrays.asList("cat"), history(app));
		WordActivity word = start(WordActivity.class, intent);
		String html = shadowOf((WebView) word.findViewById(R.id.word_webViewHtml)).getLastLoadDataWithBaseURL().data;
		// The entry screen loads exactly what buildPage makes from the descrhtml extra.
		assertEquals(app.buildPage(intent.getStringExtra("descrhtml"), "cat", true), html);
	}

	@Test
	public void theArticleShowsBesideTheListAndItsStarTogglesTheFavourite() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
		startMain();
		search("dog");
		clickRow(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rightLinearLayout).getVisibility());
		assertTrue(page().contains("<h3>dog</h3>"));
		assertEquals("dog", ((TextView) main.findViewById(R.id.main_wordtextView)).getText().toString());
		View star = main.findViewById(R.id.main_AddFavButton);
		star.performClick();
		// The first press adds dict id 1 and shows the added toast; the second press removes it.
		assertTrue(app.getDatabase().isFavorite(1));
		assertEquals(app.getString(R.string.addedtofav), ShadowToast.getTextOfLatestToast());
		star.performClick();
		assertFalse(app.getDatabase().isFavorite(1));
	}

	@Test
	public void aTappedWordIsLocatedOrItsLongestPrefixSearched() {
		startMain();
		WebView view = (WebView) main.findViewById(R.id.main_webViewHtml);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// A tapped word that is in the book shows the locate bar with its lowercase form; Locate
		// then opens entry 7 and records it.
		alert(view, "Hund");
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_wordlocatebar).getVisibility());
		assertEquals("hund", ((TextView) main.findViewById(R.id.main_wordSrch)).getText().toString());
		main.findViewById(R.id.main_LocateButton).performClick();
		assertEquals(7, (int) main.dictId);
		assertTrue(page().contains("<h3>Hund</h3>"));
		assertEquals(Arrays.asList("Hund"), history(app));

		alert(view, "Houses");
		// Houses has no entry, so Locate puts house, its longest prefix with a match, in the
		// search field.
		main.findViewById(R.id.main_LocateButton).performClick();
		assertEquals("house", ((EditText) main.findViewById(R.id.main_searchEdit)).getText().toString());
		assertEquals(Arrays.asList("house"), main.wordLabels);
	}
}
