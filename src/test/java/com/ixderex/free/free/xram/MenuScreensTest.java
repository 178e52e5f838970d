/*
 * Each test reaches a screen through the main activity's options menu. openFromMenu builds
 * XBoosterActivity and clicks the item, then open() checks which activity that click started and
 * builds it from the same intent. Preference clicks and dialog answers idle the main looper
 * afterwards, so work the handlers posted has run before anything is asserted. Phone.reset runs
 * before each test, so file checks start from stock values.
 */
package com.ixderex.free.free.xram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Help, settings and About, opened from the main screen's menu on the stand-in phone: run inside
 * stubs/device.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	/** Follows the intent that the current screen started, as Android would. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the recorded intent, so every started screen must be
		// opened exactly once, in the order it was started.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building from the started intent hands the new screen the same extras a real launch
		// would.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static Activity openFromMenu(int item, Class<? extends Activity> screen) {
		XBoosterActivity main = Robolectric.buildActivity(XBoosterActivity.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		return open(main, screen);
	}

	private static SettingsActivity settings() {
		return (SettingsActivity) openFromMenu(R.id.settings, SettingsActivity.class);
	}

	private static void click(SettingsActivity settings, String key) {
		// The click goes through the PreferenceScreen, which runs the same handling as a tap.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(int button) {
		// Acts on the most recently shown dialog, so it must follow the click that opened that
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertUpCloses(Activity screen) {
		// android.R.id.home is the Up arrow's menu id.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpDonateOpensTheLinkAndThanks() {
		Activity help = openFromMenu(R.id.helpSupport, helpsupport.class);
		help.findViewById(R.id.btnDonate).performClick();

		Intent link = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://forum.example/donatetome.php?u=0000000", link.getDataString());
		assertEquals("Thanks for considering me for donations :)", ShadowToast.getTextOfLatestToast());
		assertUpCloses(help);
	}

	@Test
	public void settingsShowsEveryPreference() {
		SettingsActivity settings = settings();
		for (String key : new String[] { "prefRestoreDefault", "prefShowNotification", "prefKillSysApps",
				"prefUpgradeApp", "prefShareApp", "prefRateApp", "prefAboutApp" })
			assertNotNull(key, settings.findPreference(key));
		assertUpCloses(settings);
	}

	@Test
	public void restoreDefaultsCopiesBackupsBackOnlyOnYes() throws Exception {
		SettingsActivity settings = settings();
		// The app backed up the stock values to bak1 and bak2 through su during setup. These waits
		// make sure the backups exist before the live files are changed to non-stock values, so
		// that a restore is visible.
		Phone.await(Phone.DIR + "/bak1", Phone.STOCK_ADJ);
		Phone.await(Phone.DIR + "/bak2", Phone.STOCK_MINFREE);
		Phone.write(Phone.ADJ, "0,2,4\n");
		Phone.write(Phone.MINFREE, "2048,4096,51200\n");
		Phone.write(Phone.PROFILE, "2");

		click(settings, "prefRestoreDefault");
		// Answering No must leave both the profile and minfree exactly as written.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2", Phone.read(Phone.PROFILE));
		assertEquals("2048,4096,51200\n", Phone.read(Phone.MINFREE));

		click(settings, "prefRestoreDefault");
		answer(AlertDialog.BUTTON_POSITIVE);
		// The copy back runs through su without waiting, so await polls until the stock text
		// appears.
		assertEquals(Phone.STOCK_ADJ, Phone.await(Phone.ADJ, Phone.STOCK_ADJ));
		assertEquals(Phone.STOCK_MINFREE, Phone.await(Phone.MINFREE, Phone.STOCK_MINFREE));
		// Yes also resets the stored profile to "0", which means Default mode.
		assertEquals("0", Phone.read(Phone.PROFILE));
		assertEquals("Restored DRC values!\nDefault settings has applied.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationFollowsTheCheckBoxAndOpensTheMainScreen() {
		SettingsActivity settings = settings();
		NotificationManager nm = settings.getSystemService(NotificationManager.class);

		click(settings, "prefShowNotification");
		// The notification is posted under id 1. Clicking the checkbox a second time unchecks it
		// and cancels that id.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("XBooster", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(XBoosterActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		click(settings, "prefShowNotification");
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void killSystemAppsWarnsOnlyWhenTurnedOn() {
		SettingsActivity settings = settings();
		click(settings, "prefRestoreDefault");
		answer(AlertDialog.BUTTON_NEGATIVE);

		click(settings, "prefKillSysApps");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Important", shadowOf(warning).getTitle().toString());
		// The warning offers only a positive button; its negative button exists but is GONE.
		assertEquals(View.GONE, warning.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prefKillSysApps", false));

		click(settings, "prefKillSysApps");
		// Turning the setting off shows no dialog, so the latest dialog is still the warning.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeAndRateOpenTheStoreOrToastWithoutOne() {
		SettingsActivity settings = settings();
		for (String key : new String[] { "prefUpgradeApp", "prefRateApp" }) {
			click(settings, key);
			// Each item first asks in a dialog. Yes starts a store details view of this package.
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals(key, "market://details?id=com.ixderex.free.free.xram",
					shadowOf(settings).getNextStartedActivity().getDataString());
		}

		// With checkActivities(true), starting an activity that has no handler throws, as it would
		// on a phone without a store app, so the app falls back to its error toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String key : new String[] { "prefUpgradeApp", "prefRateApp" }) {
			// Resetting the toasts ensures the latest toast comes from this key's click and not
			// the previous one.
			ShadowToast.reset();
			click(settings, key);
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals(key, "ERROR: No Play Store app found!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shareOffersAChooserWithTheText() {
		SettingsActivity settings = settings();
		click(settings, "prefShareApp");

		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is carried inside the chooser as EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey there! I am using XBooster."));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		SettingsActivity settings = settings();
		click(settings, "prefAboutApp");
		Activity about = open(settings, AboutActivity.class);

		ViewGroup content = about.findViewById(android.R.id.content);
		// The about layout is the content view's only child. Its children are read in order as
		// TextViews, one line each, so the expected text is the name followed by the version.
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++)
			shown.append(((TextView) layout.getChildAt(i)).getText()).append('\n');
		assertEquals("XBooster\n1.0\n", shown.toString());
		assertUpCloses(about);
	}
}
