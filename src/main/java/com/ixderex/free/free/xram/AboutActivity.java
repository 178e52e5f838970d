/*
 * Loads the about layout and, on Android 4.0 or later, shows the action bar's Up arrow. Picking
 * any menu item then finishes the activity.
 */
package com.ixderex.free.free.xram;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * About screen. It shows the app's name and version.
 */
public class AboutActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// getActionBar() is only called from API level 14 up, so older devices simply show no Up
		// arrow.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Every menu item, including the Up arrow, closes this screen.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		finish();
        return true;
    }
	
}
