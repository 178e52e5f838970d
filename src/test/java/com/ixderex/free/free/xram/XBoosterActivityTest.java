package com.ixderex.free.free.xram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen on the stand-in phone: run inside stubs/device.
 */
@RunWith(RobolectricTestRunner.class)
public class XBoosterActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	private static String log(ActivityController<XBoosterActivity> main) {
		return ((EditText) main.get().findViewById(R.id.logView)).getText().toString();
	}

	@Test
	public void firstLaunchBacksUpStockValuesAndShowsDefaultMode() throws Exception {
		ActivityController<XBoosterActivity> main = Robolectric.buildActivity(XBoosterActivity.class).setup();

		assertEquals("0", Phone.read(Phone.PROFILE));
		assertEquals(Phone.STOCK_ADJ, Phone.await(Phone.DIR + "/bak1", Phone.STOCK_ADJ));
		assertEquals(Phone.STOCK_MINFREE, Phone.await(Phone.DIR + "/bak2", Phone.STOCK_MINFREE));
		assertTrue(new File(Phone.DIR + "/XBoost").isFile());
		assertTrue(log(main), log(main).startsWith("Current profile: Default mode"));
	}
}
