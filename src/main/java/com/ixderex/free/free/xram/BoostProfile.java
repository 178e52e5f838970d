/*
 * Switches the kernel low-memory killer between three profiles (0 default, 1 multitasking, 2
 * gaming) and records the active one in a one-line file. Each enable method for a tuned mode first
 * sizes the device from /proc/meminfo through calculateDynamicRAM. That method stores a
 * DeviceType, which picks one of four minfree strings to run through su. Default mode instead
 * copies the saved adj and minfree files back over the kernel ones. Every mode ends in
 * setCurrentProfile, which runs the OtherTweaks shell script before writing the profile number.
 */
package com.ixderex.free.free.xram;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

public class BoostProfile {
	
	/**
	 * Null until calculateDynamicRAM succeeds; a failed read leaves whatever value was set before.
	 */
	private DeviceType currentDeviceType;
	
	enum DeviceType {
		Low,Med,High,Powerful
	}
	
	public void setDeviceType (DeviceType dt) {
		currentDeviceType = dt;
	}
	
	public DeviceType getDeviceType () {
		return currentDeviceType;
	}
	
	String path = "/data/data/com.ixderex.free.free.xram";
	String backupDir = path+"/XBoost";
	
	String profileFile = path+"/XBoost/profile";
	
	/**
	 * enableDefaultMode copies these backup files back over the kernel files, so restoring depends
	 * on them existing.
	 */
	String adj_bak = path+"/XBoost/bak1";
	String minfree_bak = path+"/XBoost/bak2";
	
	String adj_org = "/sys/module/lowmemorykiller/parameters/adj";
	String minfree_org = "/sys/module/lowmemorykiller/parameters/minfree";
	
	OtherTweaks ot = new OtherTweaks();
	
	/*
	 * Set Current Profile
	 * 0 - Default
	 * 1 - Multi Tasking 
	 * 2 - Gaming
	 */
	public void setCurrentProfile (int profileValue) {
		try {
			ot.runTweaks();
			File proFile = new File(profileFile);
			if (!proFile.exists()) {
				proFile.createNewFile();
			}
			// The stream is not in append mode, so it truncates the file and the file only ever
			// holds the latest profile number.
			FileOutputStream fOut = new FileOutputStream(proFile);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
			myOutWriter.write(""+profileValue);
			myOutWriter.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCurrentProfile () {
		// Stays 0, the default profile, when the file is missing, empty or not an integer, because
		// every failure is caught and logged.
		int profileValue = 0;
		try {
			File myFile = new File(profileFile);
			FileInputStream fIn = new FileInputStream(myFile);
			
			 BufferedReader myReader = new BufferedReader(
				        new InputStreamReader(fIn));
			 
			
			 String aDataRow = myReader.readLine();
			 if (aDataRow != null) {
				 profileValue = Integer.parseInt(aDataRow);
			 }
			 myReader.close();
			 fIn.close();
		} catch (Exception e) {
			Log.e("Error","Error while reading profile values: "+e.getMessage());
		}
		return profileValue;
	}
	
	public void calculateDynamicRAM () {
		try {
        	// Only the first line is read, which on Linux is the MemTotal entry, given in kB.
        	RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
        	String load = reader.readLine();
        	reader.close();
        	String rSize = "";
        	// Keeps every digit in the line, so "MemTotal: 1048576 kB" becomes "1048576", and
        	// dividing by 1024 gives 1024 MB, which lands in Powerful.
        	for (int i = 0; i < load.length(); i++) {
        		if (isNumeric(load.charAt(i))) {
        				rSize += load.charAt(i);
        		}
        	}

        	int RAMSize = Integer.valueOf(rSize) / 1024;

        	Log.i("RAM", RAMSize+"");
        	
        	// Bands in MB: up to 256 is Low, 257 to 512 Med, 513 to 756 High, above 756 Powerful.
        	if (RAMSize <= 256) {
        		setDeviceType(DeviceType.Low);
        	} else if (RAMSize > 256 && RAMSize <= 512){
        		setDeviceType(DeviceType.Med);
        	} else if (RAMSize > 512 && RAMSize <= 756) {
        		setDeviceType(DeviceType.High);
        	} else if (RAMSize > 756) {
        		setDeviceType(DeviceType.Powerful);
        	}
        	Log.i("Device",getDeviceType().toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tests one character by trying to parse it as an integer; a NumberFormatException means it is
	 * not a digit.
	 */
	private boolean isNumeric(char c) {
		boolean isNum = false;
		try {
			Integer.parseInt(c+"");
			isNum = true;
		} catch (NumberFormatException e) {
			
		}
		return isNum;
	}
	
	public void enableGamingMode () throws IOException, InterruptedException {

		String[] cmdLow = {"su","-c","echo 2048,3072,7168,7680,8960,12800 > " + minfree_org};
		String[] cmdMed = {"su","-c","echo 2048,3584,19200,23040,24320,32000 > " + minfree_org};
		String[] cmdHigh = {"su","-c","echo 2048,4096,38400,42240,46080,51200 > " + minfree_org};
		String[] cmdPowerful = {"su","-c","echo 2048,4096,51200,56320,61440,70400 > " +  minfree_org};
		
		String[] cmdToExecute = {};
		
		// Refreshes currentDeviceType, which the branch below reads; if it is still null, no
		// branch matches and cmdToExecute stays empty.
		calculateDynamicRAM();
		
		if (getDeviceType() == DeviceType.Low) {
			cmdToExecute = cmdLow;
		} else if (getDeviceType() == DeviceType.Med){
			cmdToExecute = cmdMed;
		} else if (getDeviceType() == DeviceType.High) {
			cmdToExecute = cmdHigh;
		} else if (getDeviceType() == DeviceType.Powerful) {
			cmdToExecute = cmdPowerful;
		}
		
		// exec returns without waiting for the su command, so the one-second sleep gives it time
		// to write minfree before the profile is recorded.
		Runtime.getRuntime().exec(cmdToExecute);
	
		Thread.sleep(1000);
		
		setCurrentProfile(2);
	}
	
	public void enableMultitaskingMode () throws IOException, InterruptedException {

		String[] cmdLow = {"su","-c","echo 2048,3072,6656,7168,7680,8192 > " + minfree_org};
		String[] cmdMed = {"su","-c","echo 2048,3584,14080,17920,21760,25600 > " + minfree_org};
		String[] cmdHigh = {"su","-c","echo 2048,4096,30720,34560,38400,43520 > " + minfree_org};
		String[] cmdPowerful = {"su","-c","echo 2048,4096,46080,51200,56320,64000 > " + minfree_org};
		
		String[] cmdToExecute = {};
		
		// Same flow as enableGamingMode, but with lower minfree strings, and it records profile 1.
		calculateDynamicRAM();
		
		if (getDeviceType() == DeviceType.Low) {
			cmdToExecute = cmdLow;
		} else if (getDeviceType() == DeviceType.Med){
			cmdToExecute = cmdMed;
		} else if (getDeviceType() == DeviceType.High) {
			cmdToExecute = cmdHigh;
		} else if (getDeviceType() == DeviceType.Powerful) {
			cmdToExecute = cmdPowerful;
		}
		
		Runtime.getRuntime().exec(cmdToExecute);
	
		Thread.sleep(1000);
		
		setCurrentProfile(1);
	}
	
	public void enableDefaultMode () throws IOException, InterruptedException {

		// Restores both kernel files from the backups in backupDir, then resets their mode to 644.
		String[] cmd1 = {"su","-c","cp " + adj_bak + " " + adj_org + " \n"};
		String[] cmd2 = {"su","-c","cp " + minfree_bak + " " + minfree_org + " \n"};
		Runtime.getRuntime().exec(cmd1);
		Runtime.getRuntime().exec(cmd2);
		
		Runtime.getRuntime().exec("chmod 644 " + adj_org + " \n");
		Runtime.getRuntime().exec("chmod 644 " + minfree_org + " \n");
		
		Thread.sleep(1000);
	
		setCurrentProfile(0);
	}
}
