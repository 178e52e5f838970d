/*
 * Main screen: three buttons switch BoostProfile to a gaming or multitasking profile or kill
 * background processes, and a text area logs each step. onCreate prepares a directory under the
 * app's data path, writes a profile file holding "0", copies the lowmemorykiller adj and minfree
 * parameter files into backups through a su shell, and records free RAM in megabytes. onResume
 * clears the log and reports the profile named by the first line of the profile file. The memory
 * reported as released by a boost is the rise in free RAM over the value recorded in onCreate.
 */
package com.ixderex.free.free.xram;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class XBoosterActivity extends Activity implements
		View.OnClickListener {

	Button btnGame, btnTask, btnBoost;
	
	BoostProfile bp = new BoostProfile();
	EditText log;

	Context context = this;

	/**
	 * Free RAM in MB taken once in onCreate; each boost compares against this value, not against a
	 * reading taken just before that boost.
	 */
	long beforeRAM;

	String path = "/data/data/com.ixderex.free.free.xram"; 
	String backupDir = path + "/XBoost";
	String profileFile = backupDir + "/profile";

	/**
	 * Backup copies of the two kernel parameter files below, made once by setupApplication.
	 */
	String adj_bak = backupDir + "/bak1";
	String minfree_bak = backupDir + "/bak2";

	String adj_org = "/sys/module/lowmemorykiller/parameters/adj";
	String minfree_org = "/sys/module/lowmemorykiller/parameters/minfree";

	String tweakFile = backupDir + "/XBoost";

	// For settings
	SharedPreferences storedSettings;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		btnGame = (Button) findViewById(R.id.btnGame);
		btnTask = (Button) findViewById(R.id.btnTask);
		btnBoost = (Button) findViewById(R.id.btnBoost);
		log = (EditText) findViewById(R.id.logView);
		
		btnGame.setOnClickListener(this);
		btnTask.setOnClickListener(this);
		btnBoost.setOnClickListener(this);
		
		// Settings file
		storedSettings = PreferenceManager.getDefaultSharedPreferences(this);

		setupApplication();

		beforeRAM = getFreeRAM();
	}

	@Override
	public void onResume() {
		super.onResume();

		log.setText("");
		getDefaultMode();
	}

	/**
	 * Reads only the first line of the profile file and passes it, trimmed, to checkMode; a
	 * missing file throws FileNotFoundException, which the IOException handler catches, so nothing
	 * is logged.
	 */
	public void getDefaultMode() {
		File myFile = new File(profileFile);
		try {
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aBuffer = myReader.readLine();
			if (aBuffer != null) {
				checkMode(aBuffer.trim());
			}
			myReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "1" maps to multitasking and "2" to gaming; anything else, including the "0" written by
	 * setupApplication, is reported as default mode.
	 */
	private void checkMode(String values) {
		if (values.equals("1"))
			writeToLog("Current profile: Multitasking mode");
		else if (values.equals("2"))
			writeToLog("Current profile: Gaming mode");
		else
			writeToLog("Current profile: Default mode");
		
		writeToLog("\n===========================\n");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.helpSupport) {
			Intent i = new Intent(getBaseContext(), helpsupport.class);
			startActivity(i);
		} else if (item.getItemId() == R.id.settings) {
			Intent i = new Intent(getBaseContext(), SettingsActivity.class);
			startActivity(i);
		}

		return (true);
	}

	/**
	 * Each step runs only when its target file is missing, so later launches keep the files made
	 * on the first run.
	 */
	private void setupApplication() {
		File dir = new File(backupDir);
		File profile = new File(profileFile);
		File backupADJ = new File(adj_bak);
		File backupMinfree = new File(minfree_bak);
		File tweakROMFile = new File(tweakFile);

		if (!dir.exists())
			dir.mkdir();

		if (!profile.exists()) {
			try {
				profile.createNewFile();
				FileOutputStream fos = new FileOutputStream(profile, false);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write("0".getBytes());
				bos.close();
				fos.close();
			} catch (IOException e) {
			}
		}

		if (!backupADJ.exists()) {
			try {
				// The copy command is written to the su process's standard input and the process
				// is not waited on, so the copy may finish after this method returns; only a
				// failure to start su reaches the toast.
				Process prc = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(prc
						.getOutputStream());
				os.writeBytes("cp " + adj_org + " " + adj_bak + "\n");
				os.flush();
				os.close();
			} catch (IOException e) {
				Toast.makeText(this, "Device is not rooted or busybox is not installed!", Toast.LENGTH_LONG).show();
			}
		}

		if (!backupMinfree.exists()) {
			try {
				Process prc = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(prc
						.getOutputStream());
				os.writeBytes("cp " + minfree_org + " " + minfree_bak + "\n");
				os.flush();
				os.close();
			} catch (IOException e) {
				Toast.makeText(this, "Device is not rooted or busybox is not installed!", Toast.LENGTH_LONG).show();
			}

			// Nested inside the minfree block, so the tweak file is created only on a launch where
			// the minfree backup was missing.
			if (!tweakROMFile.exists()) {
				// Other Tweaks
				OtherTweaks ot = new OtherTweaks();
				ot.makeTweakFile();
			}
		}

	}

	public void onClick(View btnID) {
		if (btnID.getId() == R.id.btnGame)
			activateGamingProfile();
		else if (btnID.getId() == R.id.btnTask)
			activateMultitaskingProfile();
		else if (btnID.getId() == R.id.btnBoost)
			doFreeSomeRAM();
	}

	private void doFreeSomeRAM() {

		try {
			// get a list of installed apps.
			List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);

			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(ACTIVITY_SERVICE);

			// Unless "prefKillSysApps" is true, packages with the FLAG_SYSTEM bit are skipped;
			// FLAG_SYSTEM has the value 1, so the == 1 test matches whenever that bit is set.
			// Every other installed package gets killBackgroundProcesses.
			for (ApplicationInfo packageInfo : packages) {
				
				// If not checked, then do not kill system apps
				if(!storedSettings.getBoolean("prefKillSysApps", false))
					// Ignore system apps
					if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
						continue;
				mActivityManager.killBackgroundProcesses(packageInfo.packageName);
			}

			calculateFreedRAM(beforeRAM);

		} catch (Exception e) {
			Log.e("Error in doFreeSomeRAM", e.getMessage());
		}
	}

	private long getFreeRAM() {
		long availableMegs = 0;
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// availMem is in bytes and integer division truncates: 524,288,000 bytes gives 500 MB.
			availableMegs = mi.availMem / (1024 * 1024);
			
			Log.i("Free", availableMegs + "");
		} catch (Exception e) {
			Log.e("Error in getFreeRAM", e.getMessage());
		}
		return availableMegs;
	}

	private void calculateFreedRAM(long beforeRAM) {
		long afterRAM = getFreeRAM();
		long freedRAM = 0;
		
		Log.i("Before", beforeRAM + "");
		Log.i("After", afterRAM + "");
		
		// Example: before 400 and after 450 gives 50 MB freed; after 380 leaves freedRAM at 0, so
		// the reported amount is never negative. The total in the toast comes from a second
		// getFreeRAM call and can differ slightly from afterRAM.
		if (afterRAM > beforeRAM)
			freedRAM = afterRAM - beforeRAM;
		
		Toast.makeText(
				this,
				freedRAM + " MB memory released.\n\nTotal Available Memory = "
						+ getFreeRAM() + "MB", Toast.LENGTH_LONG).show();
	}
	
	private void writeToLog(final String msg) {
		log.append(msg);
	}

	/**
	 * On any exception from BoostProfile the stack trace is printed and the "Enabled" line is not
	 * logged, so the log shows only the steps that were attempted.
	 */
	private void activateGamingProfile() {
		try {
			writeToLog("\n--------------------------------");
			writeToLog("\nRunning DRC check...");
			writeToLog("\nEnabling Gaming mode...");
			bp.enableGamingMode();
			writeToLog("\nEnabled Gaming mode!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void activateMultitaskingProfile() {
		try {
			writeToLog("\n--------------------------------");
			writeToLog("\nRunning DRC check...");
			writeToLog("\nEnabling Multitasking mode...");
			bp.enableMultitaskingMode();
			writeToLog("\nEnabled Multitasking mode!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same log-then-apply pattern as the other profiles, restoring the default settings through
	 * BoostProfile.
	 */
	public void activateDefaultProfile() {

		try {
			writeToLog("\n--------------------------------");
			writeToLog("\nRestoring DRC values...");
			writeToLog("\nEnabling Default mode...");
			bp.enableDefaultMode();
			writeToLog("\nEnabled Default mode!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
