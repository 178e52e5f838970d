/*
 * Help screen whose one button opens a donation web page in a browser and shows a thank-you toast.
 * Any options menu item, including the up arrow enabled from API 14 on, closes the screen.
 */
package com.ixderex.free.free.xram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class helpsupport extends Activity implements View.OnClickListener{
	
	Button btnDonate;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		btnDonate = (Button) findViewById(R.id.btnDonate);
		
		btnDonate.setOnClickListener(this);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		// Compares the clicked view by reference with the button found in onCreate.
		if(v == btnDonate)
		{
			Intent donWin = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/donatetome.php?u=0000000"));
			startActivity(donWin);
			Toast.makeText(this, "Thanks for considering me for donations :)", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		finish();
        return true;
    }
	
}
