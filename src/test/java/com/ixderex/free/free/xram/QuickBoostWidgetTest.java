/*
 * Checks the widget end to end. The manifest must register QuickBoostWidget as the update
 * receiver, with widgetinfo as its metadata. Tapping a created widget must start the service with
 * QUICKBOOST. Once run, the service must toast the freed memory and kill system apps only when
 * prefKillSysApps is set.
 */
package com.ixderex.free.free.xram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-screen widget and the service its button starts.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickBoostWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps the button of a widget placed on the home screen and runs the service it starts. */
	private void tapWidget() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// createWidget runs the provider's onUpdate for the new id, which attaches the button's
		// PendingIntent.
		int id = shadowOf(widgets).createWidget(QuickBoostWidget.class, R.layout.widgetlayout);
		// Firing the PendingIntent only records a started service; nothing runs it yet.
		shadowOf(widgets).getViewFor(id).findViewById(R.id.widgetBtn).performClick();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QuickBoostWidgetService.QUICKBOOST, started.getAction());
		// The service is built from the recorded intent, and onStartCommand is called by hand with
		// flags 0 and start id 1.
		Robolectric.buildService(QuickBoostWidgetService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void widgetButtonBoostsAndToastsTheResult() {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		// Restricting the query to this package means get(0) is the app's own update receiver.
		ActivityInfo provider = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)
				.get(0).activityInfo;
		assertEquals(QuickBoostWidget.class.getName(), provider.name);
		assertEquals(R.xml.widgetinfo, provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

		tapWidget();
		// Memory info is not changed between the service's readings here, so it reports 0 MB
		// released.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("0 MB memory released."));
	}

	@Test
	public void serviceKillsSystemAppsOnlyWithTheSetting() {
		ShadowActivityManager am = Phone.installSystemApp();

		// The first tap runs with the setting at its default of false, so zz.system must not be
		// the last package killed.
		tapWidget();
		assertNotEquals("zz.system", am.getBackgroundPackage());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefKillSysApps", true).commit();
		// After true is committed, zz.system, listed last by name, becomes the final package
		// killed.
		tapWidget();
		assertEquals("zz.system", am.getBackgroundPackage());
	}
}
