/*
 * A driver with no assertions: it fails only if a view is missing, and otherwise just prints what
 * the main screen showed after the scripted clicks.
 */
package com.ixderex.free.free.xram;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the launcher would, clicks the buttons named by -Dclicks= (view ids, comma
 * separated) in order, and prints each toast and the log view's text. Run inside stubs/device:
 * stubs/device mvn -q test -Dtest=Launch -Dclicks=btnGame,btnBoost
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Activity main = Robolectric.buildActivity(XBoosterActivity.class).setup().get();
		// With no clicks property, the default "" splits into a single empty name, which is
		// skipped, so only the log is printed. Empty entries from doubled commas are skipped the
		// same way.
		for (String name : System.getProperty("clicks", "").split(",")) {
			if (name.isEmpty())
				continue;
			// Counting toasts before the click shows whether this click raised a new one, since
			// the latest-toast text alone could still be left over from an earlier click.
			int toasts = ShadowToast.shownToastCount();
			// Names become ids at run time through getIdentifier, so any view id in the app's
			// resources can be clicked without changing this code.
			main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName())).performClick();
			if (ShadowToast.shownToastCount() > toasts)
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println(((EditText) main.findViewById(R.id.logView)).getText());
	}
}
