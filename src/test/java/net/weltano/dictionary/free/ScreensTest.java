/*
 * Checks that SettingsActivity stores each choice in the default shared preferences and that
 * MainActivity, HistoryActivity and buildPage apply them. The side-menu tests click rows by
 * position and read the next started intent to see which activity each row opens. The last test
 * reads the about screen's name and version.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTestBase {

	@Test
	public void settingsAreStoredAndEveryScreenAppliesThemOnResume() throws Exception {
		installBook();
		SettingsActivity settings = start(SettingsActivity.class);
		// Each control is used once, and the assertions below give the stored value of each. For
		// example, the old green theme is stored as "3" and seek bar progress 100 as font size
		// "40.0".
		settings.findViewById(R.id.settings_themeButtonOldgreen).performClick();
		((SeekBar) settings.findViewById(R.id.settings_fontSizeSeekBar)).setProgress(100);
		settings.findViewById(R.id.settings_embFontCheckBox).performClick();
		settings.findViewById(R.id.settings_articleNearListCheckBox).performClick();
		settings.findViewById(R.id.settings_fullScreen).performClick();
		settings.findViewById(R.id.settings_widgetRadioButton2).performClick();
		// A fresh settings screen shows full screen checked, so the checkbox state is read back
		// from preferences.
		assertTrue(((CheckBox) start(SettingsActivity.class).findViewById(R.id.settings_fullScreen)).isChecked());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("3", prefs.getString("listTheme", ""));
		assertEquals("40.0", prefs.getString("fontsize", ""));
		assertEquals(false, prefs.getBoolean("useEmbeddedFont", true));
		assertEquals(true, prefs.getBoolean("showArticleNearList", false));
		assertEquals(true, prefs.getBoolean("showFullScreen", false));
		assertEquals(2, prefs.getInt("widgetDirectionInt", 0));

		// Started after the settings change, so on resume it must pick up full screen, the 40 text
		// size and the green top bar.
		MainActivity main = start(MainActivity.class);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(40f, ((EditText) main.findViewById(R.id.main_searchEdit)).getTextSize(), 0.01f);
		assertEquals(R.drawable.top_green, shadowOf(main.findViewById(R.id.main_topLinearLayout).getBackground()).getCreatedFromResId());
		// buildPage reads the same stored theme, which gives the green background.
		assertTrue(app.buildPage("x", "t", true).contains("bgcolor=\"" + app.getString(R.string.greenbg) + "\""));
		HistoryActivity history = start(HistoryActivity.class);
		assertEquals(R.drawable.top_green, shadowOf(history.findViewById(R.id.hist_topLinearLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theSideMenuOpensEachScreen() throws Exception {
		installBook();
		MainActivity main = start(MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.main_SideMenuLeftListView);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.main_MenuButton).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Side menu rows in order. Each click must hide the menu again and start the matching
		// screen.
		Class<?>[] screens = {HistoryActivity.class, FavoritesActivity.class, SettingsActivity.class, AboutActivity.class};
		for (int i = 0; i < screens.length; i++) {
			shadowOf(menu).performItemClick(i);
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void aRebuiltSideMenuForgetsTheClearEntriesItNoLongerShows() throws Exception {
		installBook();
		HistoryActivity history = start(HistoryActivity.class);
		// After a rebuild with the last two flags false, row 2 must open settings and no dialog
		// may appear.
		history.sideMenu.rebuildMenu(true, true, true, true, false, false);
		shadowOf(history.sideMenuList).performItemClick(2);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		AboutActivity about = start(AboutActivity.class);
		assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		// The version line is the version label, a space and "1.0".
		assertEquals(app.getString(R.string.version) + " 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
