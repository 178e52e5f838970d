/*
 * Drives the main activity against phone files that are reset to stock before each test. The tests
 * cover the backups and profile written on first launch; the minfree row, vm knobs and stored
 * profile for each mode button; BoostProfile's RAM buckets; the profile line shown on resume; and
 * the Boost button's toast and system-app killing. Free memory comes from the shadow activity
 * manager, set through memory().
 */
package com.ixderex.free.free.xram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen on the stand-in phone: run inside stubs/device.
 */
@RunWith(RobolectricTestRunner.class)
public class XBoosterActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	/**
	 * The main screen writes its profile header and progress lines into this EditText.
	 */
	private static String log(ActivityController<XBoosterActivity> main) {
		return ((EditText) main.get().findViewById(R.id.logView)).getText().toString();
	}

	@Test
	public void firstLaunchBacksUpStockValuesAndShowsDefaultMode() throws Exception {
		ActivityController<XBoosterActivity> main = Robolectric.buildActivity(XBoosterActivity.class).setup();

		assertEquals("0", Phone.read(Phone.PROFILE));
		// The app makes the bak1 and bak2 copies through su without waiting, so await polls for
		// them.
		assertEquals(Phone.STOCK_ADJ, Phone.await(Phone.DIR + "/bak1", Phone.STOCK_ADJ));
		assertEquals(Phone.STOCK_MINFREE, Phone.await(Phone.DIR + "/bak2", Phone.STOCK_MINFREE));
		assertTrue(new File(Phone.DIR + "/XBoost").isFile());
		assertTrue(log(main), log(main).startsWith("Current profile: Default mode"));
	}

	private static void assertProfileApplied(int button, String row, String profile, String mode) throws Exception {
		ActivityController<XBoosterActivity> main = Robolectric.buildActivity(XBoosterActivity.class).setup();
		main.get().findViewById(button).performClick();

		// A 1 GB phone (994 MB) takes the Powerful row.
		assertEquals(row + "\n", Phone.read(Phone.MINFREE));
		// Both modes write the same knob values, read in STOCK_KNOBS order from swappiness to
		// read_ahead_kb, each ending in a newline.
		assertEquals("20\n70\n3000\n500\n15\n3\n2048\n", knobs());
		assertEquals(profile, Phone.read(Phone.PROFILE));
		assertTrue(log(main), log(main).endsWith("\n--------------------------------\nRunning DRC check...\nEnabling "
				+ mode + "...\nEnabled " + mode + "!!!"));
		// Pausing and resuming makes the activity reread the profile file and rewrite its header
		// line.
		main.pause().resume();
		assertTrue(log(main), log(main).startsWith("Current profile: " + mode + "\n"));
	}

	private static String knobs() throws Exception {
		StringBuilder values = new StringBuilder();
		for (String knob : Phone.STOCK_KNOBS.keySet())
			values.append(Phone.read(knob));
		return values.toString();
	}

	@Test
	public void gamingButtonWritesGamingRowRunsTweaksAndStoresProfile() throws Exception {
		assertProfileApplied(R.id.btnGame, "2048,4096,51200,56320,61440,70400", "2", "Gaming mode");
	}

	@Test
	public void multitaskingButtonWritesMultitaskingRowRunsTweaksAndStoresProfile() throws Exception {
		assertProfileApplied(R.id.btnTask, "2048,4096,46080,51200,56320,64000", "1", "Multitasking mode");
	}

	@Test
	public void multitaskingRowOfAHighDeviceRises() throws Exception {
		// A MemTotal of 600 MB falls in the High bucket (513 to 756 MB), whose multitasking row is
		// lower than the Powerful row.
		Phone.setMemTotal(600 * 1024L);
		new BoostProfile().enableMultitaskingMode();
		assertEquals("2048,4096,30720,34560,38400,43520\n", Phone.read(Phone.MINFREE));
	}

	@Test
	public void ramBucketsIncludeTheirUpperBounds() throws Exception {
		// Each bucket keeps its upper bound, and one more MB moves up a bucket: 256 is Low, 257 is
		// Med, 512 is Med, 513 is High, 756 is High and 757 is Powerful.
		Object[][] cases = { { 256, BoostProfile.DeviceType.Low }, { 257, BoostProfile.DeviceType.Med },
				{ 512, BoostProfile.DeviceType.Med }, { 513, BoostProfile.DeviceType.High },
				{ 756, BoostProfile.DeviceType.High }, { 757, BoostProfile.DeviceType.Powerful } };
		for (Object[] c : cases) {
			Phone.setMemTotal((Integer) c[0] * 1024L);
			BoostProfile bp = new BoostProfile();
			// Each case builds a fresh BoostProfile after changing MemTotal, so no bucket is
			// carried over from the previous case.
			bp.calculateDynamicRAM();
			assertEquals(c[0] + " MB", c[1], bp.getDeviceType());
		}
	}

	@Test
	public void resumeShowsTheStoredProfile() throws Exception {
		ActivityController<XBoosterActivity> main = Robolectric.buildActivity(XBoosterActivity.class).setup();
		// Profiles "1" and "2" name their modes, any other value such as "7" shows Default mode,
		// and an empty file shows nothing, not even the separator.
		String[][] cases = { { "1", "Current profile: Multitasking mode\n" }, { "2", "Current profile: Gaming mode\n" },
				{ "7", "Current profile: Default mode\n" }, { "", "" } };
		for (String[] c : cases) {
			Phone.write(Phone.PROFILE, c[0]);
			main.pause().resume();
			// A non-empty header is followed by a line of = signs.
			assertEquals(c[0], c[1] + (c[1].isEmpty() ? "" : "===========================\n"), log(main));
		}
	}

	private static ShadowActivityManager memory(long availMegs) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem is in bytes, so 300 MB becomes 300 * 1024 * 1024 = 314572800.
		mi.availMem = availMegs * 1024 * 1024;
		ShadowActivityManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
		am.setMemoryInfo(mi);
		return am;
	}

	@Test
	public void boostReportsMemoryGainedSinceLaunchAndNeverANegative() throws Exception {
		// Each row is the MB free at launch, the MB free at the click and the expected release.
		// 420 - 300 gives 120; 280 - 300 is negative and is reported as 0.
		long[][] cases = { { 300, 420, 120 }, { 300, 280, 0 } };
		for (long[] c : cases) {
			// Memory set before setup is the baseline the activity records at launch; memory set
			// afterwards is what the boost click reads.
			memory(c[0]);
			ActivityController<XBoosterActivity> main = Robolectric.buildActivity(XBoosterActivity.class).setup();
			memory(c[1]);
			main.get().findViewById(R.id.btnBoost).performClick();
			assertEquals(c[2] + " MB memory released.\n\nTotal Available Memory = " + c[1] + "MB",
					ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void boostKillsSystemAppsOnlyWithTheSetting() throws Exception {
		ShadowActivityManager am = Phone.installSystemApp();
		XBoosterActivity main = Robolectric.buildActivity(XBoosterActivity.class).setup().get();

		main.findViewById(R.id.btnBoost).performClick();
		// Killing zz.system would show here, because it is listed last by name and so would be the
		// last package killed.
		assertNotEquals("zz.system", am.getBackgroundPackage());
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("prefKillSysApps", true).commit();
		main.findViewById(R.id.btnBoost).performClick();
		assertEquals("zz.system", am.getBackgroundPackage());
	}
}
