/*
 * Checks ad banners, the rate prompt and the licence trial rule inside the app's own
 * MyApplication. The ad tests start MainActivity and idle the main looper on the simulated clock
 * so banners load and rotate. They then read AdBannerManager's banners and currentBannerIndex
 * directly. slot() sets a slot's timestamps so that rotate() meets a chosen mix of showable, due
 * and failed slots. The rate and licence tests give AppRater and shouldAllowTrial millisecond
 * times set relative to now.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsRateAndLicenceTest extends AppTestBase {

	/**
	 * The network weights and unit ids are committed before MainActivity starts, so they are
	 * present when it builds its banners; when withNetworks is false, none exist.
	 */
	ViewGroup showMainAds(boolean withNetworks) throws Exception {
		installBook();
		if (withNetworks)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MopubWeight", 50).putInt("MobFoxWeight", 30)
					.putString("MopubID320", "unit-320").putString("MopubID728", "unit-728").putString("MobFoxID", "inventory").commit();
		MainActivity main = start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		return (ViewGroup) main.findViewById(R.id.main_adsLinearLayout);
	}

	@Test
	public void withoutNetworkIdsTheHouseBannerStays() throws Exception {
		ViewGroup ads = showMainAds(false);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Without ids only slot 0, the house banner, exists, and it stays current as a plain
		// LinearLayout.
		assertEquals(1, app.adBannerManager.banners.size());
		assertEquals(0, app.adBannerManager.currentBannerIndex);
		assertTrue(ads.getChildAt(0) instanceof LinearLayout);
	}

	@Test
	public void networksWithIdsAndWeightsRotateInOnceLoaded() throws Exception {
		ViewGroup ads = showMainAds(true);
		// Configured networks bring the slot count to five; after the idle some slot other than 0
		// is current, and its view fills the container.
		assertEquals(5, app.adBannerManager.banners.size());
		assertNotEquals(0, app.adBannerManager.currentBannerIndex);
		assertEquals(app.adBannerManager.banners.get(app.adBannerManager.currentBannerIndex).getView(), ads.getChildAt(0));
	}

	/** Marks a slot shown (due for a new ad when shownAt is 0) or not shown since failedAt. */
	static void slot(AdSlot slot, boolean showing, long at) {
		slot.adShowing = showing;
		slot.adClosed = false;
		// shownAt and failedAt get the same value, so one call marks a slot either fresh (now) or
		// long past (0).
		slot.shownAt = at;
		slot.failedAt = at;
	}

	@Test
	public void recreatingDueSlotsKeepsTheShownSlotCurrent() throws Exception {
		ViewGroup ads = showMainAds(true);
		AdBannerManager manager = app.adBannerManager;
		long now = System.currentTimeMillis();
		// slot 1 alone can show, so it rotates in
		for (int i = 2; i < 5; i++)
			slot(manager.banners.get(i), false, now);
		manager.banners.get(manager.currentBannerIndex).pausedAt = 0L;
		manager.rotate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, manager.currentBannerIndex);

		// slot 1 is due for a new ad as slot 4 rotates in: only slot 1 is replaced
		AdSlot fourth = manager.banners.get(4);
		// A shownAt of 0 is what makes slot 1 due, while slot 4 with shownAt now is a slot that
		// may show.
		slot(manager.banners.get(1), true, 0L);
		slot(fourth, true, now);
		manager.banners.get(1).pausedAt = 0L;
		manager.rotate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(fourth, manager.banners.get(manager.currentBannerIndex));
		assertEquals(fourth.getView(), ads.getChildAt(0));

		// slots 1 and 2 failed long ago: both are replaced, and slot 4 stays current
		AdSlot second = manager.banners.get(2);
		slot(manager.banners.get(1), false, 0L);
		slot(second, false, 0L);
		fourth.pausedAt = 0L;
		// No idle follows, so the replacements and the kept index are checked as rotate() itself
		// leaves them; a size of 5 with slot 2 gone shows that a new slot took its place.
		manager.rotate();
		assertFalse(manager.banners.contains(second));
		assertEquals(fourth, manager.banners.get(manager.currentBannerIndex));
		assertEquals(5, manager.banners.size());
	}

	@Test
	public void aPaidBuildHidesTheAds() throws Exception {
		installBook();
		app.isFree = false;
		HistoryActivity history = start(HistoryActivity.class);
		ViewGroup ads = (ViewGroup) history.findViewById(R.id.hist_adsLinearLayout);
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void theRatePromptWaitsFor25LaunchesAnd3Days() {
		AboutActivity screen = start(AboutActivity.class);
		AppRater rater = new AppRater();
		for (int i = 0; i < 25; i++)
			rater.maybeShowRatePrompt(screen);
		assertNull(ShadowDialog.getLatestDialog());
		SharedPreferences state = app.getSharedPreferences("apprater", 0);
		// Moving the first-launch time back 4 days (345,600,000 ms) passes the 3-day wait; with 26
		// calls made, the launch count is also met, so this call shows the prompt.
		state.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		rater.maybeShowRatePrompt(screen);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());

		// The decline button is found by its label in the dialog's view tree; pressing it stores
		// dontshowagain and dismisses the prompt.
		Button noThanks = findButton(prompt.getWindow().getDecorView(), app.getString(R.string.nothanks));
		noThanks.performClick();
		assertTrue(state.getBoolean("dontshowagain", false));
		assertFalse(prompt.isShowing());
	}

	/**
	 * Searches the view tree depth first for the first Button whose text equals the label; returns
	 * null when none matches.
	 */
	static Button findButton(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aRefusedLicenceIsForgivenOnlyInsideTheTrialWindows() throws Exception {
		installBook();
		MainActivity main = start(MainActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		// The mutable package info sets the install time to 30 days ago. With that, a last check
		// 20 days old is forgiven and one 22 days old is not, while an install only 2 days old
		// forgives the 22-day-old check.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - 30 * day;
		prefs.edit().putLong("lastlicensecheck", now - 20 * day).commit();
		assertTrue(main.shouldAllowTrial());
		prefs.edit().putLong("lastlicensecheck", now - 22 * day).commit();
		assertFalse(main.shouldAllowTrial());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - 2 * day;
		assertTrue(main.shouldAllowTrial());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - 30 * day;
		// A last check 5 days in the future still allows the trial, and it is moved back to no
		// later than the current time.
		prefs.edit().putLong("lastlicensecheck", now + 5 * day).commit();
		assertTrue(main.shouldAllowTrial());
		assertTrue(prefs.getLong("lastlicensecheck", 0) <= System.currentTimeMillis());
	}
}
