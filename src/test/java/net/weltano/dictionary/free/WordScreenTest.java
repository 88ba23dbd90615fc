/*
 * Starts WordActivity with an intent that carries the entry's fields and toggles the favourite
 * star, checking the database each time. It then raises an alert naming another word and presses
 * the locate button. MainScreenTest.alert and MainScreenTest.history are helpers from another test
 * class.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;

public class WordScreenTest extends AppTestBase {

	@Test
	public void theStarAndLocateWorkOnTheEntryScreen() throws Exception {
		installBook();
		Intent intent = new Intent(app, WordActivity.class).putExtra("direction", 1).putExtra("dictid", 1)
				.putExtra("word", "dog").putExtra("caseword", "dog").putExtra("descrhtml", "der Hund").putExtra("camefromwidget", false);
		WordActivity screen = start(WordActivity.class, intent);
		View star = screen.findViewById(R.id.word_AddFavButton);
		star.performClick();
		assertTrue(app.getDatabase().isFavorite(1));
		star.performClick();
		assertFalse(app.getDatabase().isFavorite(1));

		WebView page = (WebView) screen.findViewById(R.id.word_webViewHtml);
		// An alert naming "Katze" from the page makes the word top bar visible.
		MainScreenTest.alert(page, "Katze");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.word_wordtopbar).getVisibility());
		screen.findViewById(R.id.word_LocateButton).performClick();
		// Locate moves the screen to Katze's id and direction, reloads the page with its title and
		// text, and records the word in history.
		assertEquals(8, (int) screen.dictId);
		assertEquals(2, (int) screen.direction);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3>Katze</h3>") && html.contains("the cat"));
		assertEquals(Arrays.asList("Katze"), MainScreenTest.history(app));
	}
}
