/*
 * Shows the preference screen loaded from R.xml.settings and attaches a click listener to each
 * actionable preference: restoring default memory settings through BoostProfile, toggling an
 * ongoing notification, warning about killing system apps, and opening upgrade, share, rate and
 * about screens. Dialogs come from AlertDialog.Builder instances created once in onCreate and
 * captured by the listeners, so whatever one click sets on a builder is still there on the next
 * click. The notification manager field is fetched in onCreate and must be set before the
 * notification helpers run. Every listener returns false.
 */
package com.ixderex.free.free.xram;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;

public class SettingsActivity extends PreferenceActivity {

	NotificationManager nm;
	/**
	 * Notification IDs passed to NotificationManager; notifying again with the same ID replaces
	 * that notification, and cancelling with it removes it.
	 */
	int SHOW_NOTIFICATION_ID = 1;
	int SHOW_SCHEDULE_BOOST_NOTIFICATION_ID = 2;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every key looked up with findPreference below must exist in this resource, since a null
		// result would make the following setOnPreferenceClickListener call throw
		// NullPointerException.
		addPreferencesFromResource(R.xml.settings);
		
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// getActionBar is only called from API 14 up; tapping the up arrow reaches
		// onOptionsItemSelected, which finishes the screen.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// Restore DRC values
		Preference prefRestoreDefaultSettings = findPreference("prefRestoreDefault");
		// Shared by the restore and system-app dialogs, so the title, message and buttons from one
		// dialog stay on the builder until the other overwrites or clears them.
		final AlertDialog.Builder ald = new AlertDialog.Builder(this);

		prefRestoreDefaultSettings
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						ald.setTitle("Confirm?");
						ald.setMessage("Do you want to restore original system settings?");
						ald.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								BoostProfile bp = new BoostProfile();
								// On either exception the stack trace is printed and an error toast
								// appears instead.
								try {
									bp.enableDefaultMode();
									Toast.makeText(getBaseContext(), "Restored DRC values!\nDefault settings has applied.", Toast.LENGTH_LONG).show();
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(getBaseContext(), "ERROR: Default settings could not be restored!", Toast.LENGTH_LONG).show();
								} catch (InterruptedException e) {
									e.printStackTrace();
									Toast.makeText(getBaseContext(), "ERROR: Default settings could not be restored!", Toast.LENGTH_LONG).show();
								}
							}
						});
						ald.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

						ald.show();

						// Returning false tells the framework the click was not fully handled, so
						// its normal preference click handling still runs after the dialog is
						// shown.
						return false;
					}

				});
		
		
		// Show notification
		Preference prefShowNotify = findPreference("prefShowNotification");
		prefShowNotify.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// The helper returns the inverse of the stored "prefShowNotification" flag, so a
				// true flag leads to showing the notification and a false flag cancels it.
				boolean isAlreadyShown = isAppShownInNotificationArea();
				if(!isAlreadyShown)
					showNotification("XBooster", "Service is running in background!", SHOW_NOTIFICATION_ID);
				else
					hideNotification(SHOW_NOTIFICATION_ID);
				return false;
			}

		});
		
		// Warning when Kill system apps option is checked
		Preference prefKillSysApps = findPreference("prefKillSysApps");
		prefKillSysApps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// The warning appears only when the stored flag is true; a click that leaves it
				// false shows nothing.
				boolean isChecked = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this)
					.getBoolean("prefKillSysApps", false);
				if(isChecked) {
					ald.setTitle("Important");
					String msg = "This is an experimental feature to get more Free RAM.\n"+
							"Don't forget to exclude your important system apps in white list.\n\n"+
							"Note: This feature will kill only those useless system apps that are eating RAM.\n" +
							"Most or all system apps can't be killed by this or any other app.";
					ald.setMessage(msg);
					ald.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
					// Clears the "No" button that the restore dialog may have left on the builder.
					ald.setNegativeButton(null, null);
					ald.show();
				}
				return false;
			}

		});
		
		// Upgrade app
		Preference prefUpgradeApp = findPreference("prefUpgradeApp");
		// A separate builder keeps the upgrade dialog's button labels and listeners apart from
		// those on ald.
		final AlertDialog.Builder upgradeBuilder = new AlertDialog.Builder(this);
		prefUpgradeApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				String message = "Upgrade to pro version to unlock these features:\n\n";
				message += "* Ad-free version\n";
				message += "* Auto start app and apply last profile on boot\n";
				message += "* Schedule boost feature\n";
				message += "* White list to prevent app(s) being killed by the app.\n";
				message += "* Kill system app to get more free RAM.\n";
				message += "* No more lag while playing HD games.\n";
				message += "* Increase SD card reading/writing speed.\n";
				message += "* Overall much faster and smoother device.\n";
				message += "* No network bandwidth usages.\n";
				message += "* And much more...";
				
				upgradeBuilder.setMessage(message);

				upgradeBuilder.setPositiveButton("Upgrade Pro", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The market URI is handled by an installed store app; when none can take
						// it, startActivity throws ActivityNotFoundException and a toast is shown
						// instead.
						Uri uri = Uri.parse("market://details?id=com.ixderex.free.free.xram");
						Intent upgradeAppIntent = new Intent(Intent.ACTION_VIEW, uri);
						try{
							startActivity(upgradeAppIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getBaseContext(), "ERROR: No Play Store app found!", Toast.LENGTH_LONG).show();
						}
					}
				});

				upgradeBuilder.setNegativeButton("No Thanks",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				upgradeBuilder.show();
				
				return false;
			}
		});
		
		// Share app
		Preference prefShareApp = findPreference("prefShareApp");
		prefShareApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String shareAppText = "Hey there! I am using XBooster. It made my device faster and smoother.\n" +
						"Download it from https://play.google.com/store/apps/details?id=com.ixderex.free.free.xram";
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain"); // or use image/* if you are sharing image as well
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareAppText);
				// The chooser lets the user pick any app that accepts ACTION_SEND with plain text.
				startActivity(Intent.createChooser(shareIntent, "Share app using"));
				return false;
			}
		});
		
		// Rate app
		Preference prefRateApp = findPreference("prefRateApp");
		// No negative button is ever set on this builder, so the rating dialog offers only "Ok".
		final AlertDialog.Builder rateBuilder = new AlertDialog.Builder(this);
		prefRateApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				String message = "If you find this app useful then give it 5 stars and leave a positive comment. Thanks!";
				
				rateBuilder.setMessage(message);

				rateBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Builds the store link from the running package name, while the upgrade
						// link above uses a fixed package ID.
						Uri uri = Uri.parse("market://details?id="+getApplicationContext().getPackageName());
						Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
						try{
							startActivity(rateAppIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getBaseContext(), "ERROR: No Play Store app found!", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				rateBuilder.show();

				return false;
			}
		});
		
		// About app
		Preference prefAboutApp = findPreference("prefAboutApp");
		prefAboutApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this, AboutActivity.class);
				startActivity(i);
				return false;
			}
		});
	}

	/**
	 * Reads "prefShowNotification" from default shared preferences (false when absent) and returns
	 * its negation, so an absent key yields true.
	 */
	private boolean isAppShownInNotificationArea() {
		boolean isShow = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
						"prefShowNotification", false);

		return !(isShow);
	}

	/**
	 * Uses the older Notification constructor and setLatestEventInfo; FLAG_ONGOING_EVENT places it
	 * among ongoing notifications, which clear-all does not remove, and tapping it opens
	 * XBoosterActivity through a PendingIntent with request code 0 and no flags.
	 */
	private void showNotification(String title, String message, int notificationId) {
		Notification n = new Notification(R.drawable.ic_launcher,
				"XBooster service has started!", System.currentTimeMillis());
		n.flags = Notification.FLAG_ONGOING_EVENT;

		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, new Intent(getApplicationContext(), XBoosterActivity.class), 0);

		n.setLatestEventInfo(getApplicationContext(), title, message, pi);

		nm.notify(notificationId, n);
	}
	
	private void hideNotification(int notificationId) {
		nm.cancel(notificationId);
	}

	/**
	 * Any menu item, including the up arrow, closes the screen and is reported as handled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		finish();
        return true;
    }
	
}
