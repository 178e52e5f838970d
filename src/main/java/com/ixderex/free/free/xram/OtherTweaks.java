/*
 * Builds and runs a shell script of virtual-memory tweaks stored under the app's data directory.
 * makeTweakFile writes the script. runTweaks runs it with sh and echoes its output, and
 * BoostProfile.setCurrentProfile calls it on each profile change. Both steps print and swallow
 * their failures, so a missing script only produces a stack trace.
 */
package com.ixderex.free.free.xram;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class OtherTweaks {
	
	String tweakFile = "/data/data/com.ixderex.free.free.xram/XBoost/XBoost";
	
	public void runTweaks () {
		String s;
		  try {
			   Runtime rt = Runtime.getRuntime();
			   // Runs without su, so each write in the script succeeds only if the app process
			   // already has permission for that file.
			   Process proc = rt.exec("sh " + tweakFile);
			   InputStream is = proc.getInputStream();
			   InputStreamReader isr = new InputStreamReader(is);
			   BufferedReader br = new BufferedReader(isr);
			   
			    // Reading to the end of the output blocks until the script closes its stdout, so
			    // the call in effect waits for the script to finish.
			    while ((s = br.readLine()) != null) {
			     System.out.println(s);
			   }
			   
			 } catch (Throwable t) {
			   t.printStackTrace();
			 }
	}
	
	public void makeTweakFile() {
		try {
			File myFile = new File(tweakFile);
			// If the file already exists, createNewFile does nothing and the stream below
			// overwrites it from the start.
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
			myOutWriter.append("#!/system/bin/sh\n");
			myOutWriter.append("echo 500 > /proc/sys/vm/dirty_expire_centisecs\n");
			myOutWriter.append("echo 1000 > /proc/sys/vm/dirty_writeback_centisecs\n");
			myOutWriter.append("echo 2048 > /sys/devices/virtual/bdi/179:0/read_ahead_kb;\n");
			myOutWriter.append("\n");
			myOutWriter.append("if [ -e /proc/sys/vm/swappiness ]; then\n");
			myOutWriter.append("echo 20 > /proc/sys/vm/swappiness\n");
			myOutWriter.append("fi\n");
			myOutWriter.append("\n");
			myOutWriter.append("if [ -e /proc/sys/vm/vfs_cache_pressure ]; then\n");
			myOutWriter.append("echo 70 > /proc/sys/vm/vfs_cache_pressure\n");
			myOutWriter.append("fi\n");
			myOutWriter.append("\n");
			// dirty_expire_centisecs and dirty_writeback_centisecs were already written above;
			// when these files exist, the later values here (3000 and 500) are the ones left in
			// place.
			myOutWriter.append("if [ -e /proc/sys/vm/dirty_expire_centisecs ]; then\n");
			myOutWriter.append("echo 3000 > /proc/sys/vm/dirty_expire_centisecs\n");
			myOutWriter.append("fi\n");
			myOutWriter.append("\n");
			myOutWriter.append("if [ -e /proc/sys/vm/dirty_writeback_centisecs ]; then\n");
			myOutWriter.append("echo 500 > /proc/sys/vm/dirty_writeback_centisecs\n");
			myOutWriter.append("fi\n");
			myOutWriter.append("\n");
			myOutWriter.append("if [ -e /proc/sys/vm/dirty_ratio ]; then\n");
			myOutWriter.append("echo 15 > /proc/sys/vm/dirty_ratio\n");
			myOutWriter.append("fi\n");
			myOutWriter.append("\n");
			myOutWriter.append("if [ -e /proc/sys/vm/dirty_background_ratio ]; then\n");
			myOutWriter.append("echo 3 > /proc/sys/vm/dirty_background_ratio\n");
			myOutWriter.append("fi\n");
			myOutWriter.append("\n");
			myOutWriter.close();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
