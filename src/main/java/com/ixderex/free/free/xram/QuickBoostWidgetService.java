/*
 * One-shot service that frees memory by asking the ActivityManager to kill the background
 * processes of installed apps, then shows how much free memory rose. onStartCommand records free
 * RAM and runs the kills. calculateFreedRAM then compares and shows a toast, and the service stops
 * itself. A stored preference decides whether system apps are included.
 */
package com.ixderex.free.free.xram;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class QuickBoostWidgetService extends Service {
	
	public static final String QUICKBOOST = "Quick Boost";
	
	SharedPreferences storedSettings;
	
	/**
	 * Free memory in MB, taken just before the kills; calculateFreedRAM compares the later reading
	 * against it.
	 */
	long beforeRAM;
	
	ActivityManager mActivityManager;
	
	@Override
	public IBinder onBind(final Intent intent) {
	    return null;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		storedSettings = PreferenceManager.getDefaultSharedPreferences(this);
		beforeRAM = getFreeRAM();
		doFreeSomeRAM();
		stopSelf(startId);
		return START_STICKY_COMPATIBILITY;
	}
	
	private void doFreeSomeRAM () {
		try {
			List<ApplicationInfo> packages = 
				    getPackageManager().
				        getInstalledApplications(0);
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for(ApplicationInfo packageInfo : packages) {
			        // With prefKillSysApps on, every installed package is targeted; otherwise only
			        // those without FLAG_SYSTEM.
			        if (storedSettings.getBoolean("prefKillSysApps", false)) {
				        	mActivityManager.killBackgroundProcesses(packageInfo.packageName);
				    } else {
					        if ( (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1){
					        	mActivityManager.killBackgroundProcesses(packageInfo.packageName);
					        }
					    } 
			}
			calculateFreedRAM(beforeRAM);
		} catch (Exception e) {
			Log.e("Error in doFreeSomeRAM",e.getMessage());
		}
	}
	
	private long getFreeRAM () {
		long availableMegs = 0;
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager  = 
					(ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Converts bytes to MB with integer division, for example 157286400 bytes gives 150;
			// on failure the method returns 0.
			availableMegs = mi.availMem / 1048576L;
			Log.i("Free", availableMegs+"");
		} catch (Exception e) {
			Log.e("Error in getFreeRAM",e.getMessage());
		}
		return availableMegs;
	}
	
	private void calculateFreedRAM (long beforeRAM) {
		long afterRAM = getFreeRAM();
		long freedRAM = 0;
		Log.i("Before", beforeRAM+"");
		Log.i("After", afterRAM+"");
		// If free memory fell, the message reports 0 rather than a negative number.
		if (afterRAM > beforeRAM) {
			freedRAM = afterRAM - beforeRAM;
		}
		// Calls getFreeRAM again for the total, so the shown total can differ slightly from
		// afterRAM.
		Toast.makeText(this, freedRAM+" MB memory released.\n\nTotal Available Memory = " + getFreeRAM() +"MB", Toast.LENGTH_LONG).show();
	}

}
