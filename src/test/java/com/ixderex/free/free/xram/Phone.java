/*
 * Static helpers over the files the app reads and writes: its XBoost directory, the
 * lowmemorykiller adj and minfree parameters, the vm and read-ahead knobs, and /proc/meminfo.
 * Tests call reset in setup so each one starts from the same stock state. They then use write to
 * arrange files and read or await to check them. All paths are absolute, so the helpers act on
 * whatever files exist at those paths.
 */
package com.ixderex.free.free.xram;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Test helper: the files of the stand-in phone (stubs/device) that the app reads and writes.
 */
final class Phone {

	static final String DIR = "/data/data/com.ixderex.free.free.xram/XBoost";
	/**
	 * The tests expect a single digit here: "0" for Default mode, "1" for Multitasking and "2" for
	 * Gaming.
	 */
	static final String PROFILE = DIR + "/profile";
	static final String ADJ = "/sys/module/lowmemorykiller/parameters/adj";
	static final String MINFREE = "/sys/module/lowmemorykiller/parameters/minfree";
	static final String STOCK_ADJ = "0,1,2,4,9,15\n";
	static final String STOCK_MINFREE = "1536,2048,4096,5120,5632,6144\n";

	/** The knobs the tweak script writes, with the stock values of stubs/device. */
	static final Map<String, String> STOCK_KNOBS = new LinkedHashMap<>();
	static {
		STOCK_KNOBS.put("/proc/sys/vm/swappiness", "60");
		STOCK_KNOBS.put("/proc/sys/vm/vfs_cache_pressure", "100");
		STOCK_KNOBS.put("/proc/sys/vm/dirty_expire_centisecs", "500");
		STOCK_KNOBS.put("/proc/sys/vm/dirty_writeback_centisecs", "500");
		STOCK_KNOBS.put("/proc/sys/vm/dirty_ratio", "20");
		STOCK_KNOBS.put("/proc/sys/vm/dirty_background_ratio", "10");
		STOCK_KNOBS.put("/sys/devices/virtual/bdi/179:0/read_ahead_kb", "128");
	}

	/** Puts the phone back as stubs/device starts it: no XBoost dir, stock values, 1 GB. */
	static void reset() throws IOException {
		// listFiles returns null when DIR is missing. The contents are deleted before DIR itself
		// because File.delete removes only empty directories.
		File[] files = new File(DIR).listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		new File(DIR).delete();
		write(ADJ, STOCK_ADJ);
		write(MINFREE, STOCK_MINFREE);
		for (Map.Entry<String, String> knob : STOCK_KNOBS.entrySet())
			write(knob.getKey(), knob.getValue() + "\n");
		// 1017856 kB / 1024 = 994 MB, which is above 756 MB and so lands in the Powerful bucket.
		setMemTotal(1017856);
	}

	static void setMemTotal(long kB) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("/proc/meminfo"));
		lines.set(0, "MemTotal:        " + kB + " kB");
		write("/proc/meminfo", String.join("\n", lines) + "\n");
	}

	static String read(String path) throws IOException {
		// Both read and write use the platform default charset, so text written here reads back
		// unchanged.
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	static void write(String path, String text) throws IOException {
		Files.write(Paths.get(path), text.getBytes());
	}

	/** The app copies through su without waiting; this waits up to 5 s for the expected text. */
	static String await(String path, String expected) throws IOException, InterruptedException {
		// 50 tries of 100 ms give the 5 s limit, and the loop stops early once the file holds
		// exactly the expected text. On a timeout the current content is still returned, so the
		// caller's assertEquals shows what was actually found; null means the file never appeared.
		for (int i = 0; i < 50 && !(new File(path).exists() && read(path).equals(expected)); i++)
			Thread.sleep(100);
		return new File(path).exists() ? read(path) : null;
	}

	/**
	 * Installs the system app "zz.system". Apps are listed by name, so a boost that kills it kills
	 * it last; returns the activity manager that records the last one killed.
	 */
	static ShadowActivityManager installSystemApp() {
		PackageInfo system = new PackageInfo();
		system.packageName = "zz.system";
		system.applicationInfo = new ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		// FLAG_SYSTEM marks the package as a system app, the kind the tests expect a boost to kill
		// only when prefKillSysApps is true.
		system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(system);
		// This shadow's getBackgroundPackage reports the package most recently passed to
		// killBackgroundProcesses.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
	}
}
