/*
 * Measures memory: total RAM is parsed from the first line of /proc/meminfo, free RAM comes from
 * ActivityManager, and the used and percent helpers combine the two. Other readers turn
 * /proc/meminfo, /proc/cpuinfo and a process statm file into lists or maps. getProcessAmount
 * counts running packages that are not whitelisted. The file readers catch their errors and return
 * -1, null, or whatever they collected before the error.
 */
package util.os.hardware;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import lanbetra.memorybooster.full.whitelist.WhitelistHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import util.ReleaseUtil;

public class RamUtil {

	private static final String TAG = RamUtil.class.getSimpleName();

	public static int getUsedPercent(Context context) {
		return 100 - getFreePercent(context);
	}

	/**
	 * Float math, then truncation: 1.5 GiB free of 4 GiB gives 37.5, which is returned as 37, so
	 * getUsedPercent reports 63.
	 */
	public static int getFreePercent(Context context) {
		return (int) ((getFreeRam(context) * 100f) / getTotalRam());
	}

	public static long getUsedRam(Context context) {
		return getTotalRam() - getFreeRam(context);
	}

	public static long getFreeRam(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static long getTotalRam() {
		long inBytes = -1;
		FileReader reader = null;
		BufferedReader buffer = null;
		try {
			reader = new FileReader("/proc/meminfo");
			buffer = new BufferedReader(reader);
			String line = buffer.readLine();
			// A first line like MemTotal: 3825916 kB loses its spaces, letters and colon, leaving
			// 3825916, and times 1024 that gives bytes.
			String result = line.replaceAll("\\s+", "");
			result = result.replaceAll("[a-zA-Z]", "");
			result = result.replaceAll(":", "");
			inBytes = Long.parseLong(result) * 1024;
		} catch (IOException e) {
			Log.d(TAG, "getTotalRam(): " + e.getMessage());
		} finally {
			ReleaseUtil.release(reader);
			ReleaseUtil.release(buffer);
		}
		// After a read error inBytes is still -1, so this returns 1.
		return Math.abs(inBytes);
	}

	public static int getProcessRam(int pid) {
		int result = -1;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			String pidStr = "/proc/" + pid + "/statm";
			fis = new FileInputStream(pidStr);
			dis = new DataInputStream(fis);
			String line = dis.readLine();
			String[] toks = line.split("\\s+");
			// The sixth statm field is multiplied by 1024 in int arithmetic, so 2500 gives
			// 2560000; any failure returns -1.
			int dataPages = Integer.parseInt(toks[5]);
			result = dataPages * 1024;
		} catch (Exception e) {
			Log.d(TAG, "retrieveMemory(): " + e);
		} finally {
			ReleaseUtil.release(fis);
			ReleaseUtil.release(dis);
		}
		return result;
	}

	/**
	 * Keys and values are flattened in file order, so MemFree: 123 kB adds MemFree and then 123
	 * kB; an IOException returns null.
	 */
	public static List<String> getMeminfo() {
		FileReader file1 = null;
		try {
			file1 = new FileReader("/proc/meminfo");
			BufferedReader buffer = new BufferedReader(file1);
			List<String> list = new ArrayList<String>();

			String sArray[] = null;
			String line = null;

			line = buffer.readLine();
			while (null != line) {
				sArray = null;
				sArray = line.split(":");
				list.add(sArray[0].trim());
				list.add(sArray[1].trim());
				line = buffer.readLine();
			}

			return list;
		} catch (IOException e) {
			Log.d(TAG, "retrieveMeminfo(): " + e.getMessage());
		} finally {
			ReleaseUtil.release(file1);
		}
		return null;
	}

	/**
	 * Unlike getMeminfo, this skips lines without a colon, keeps the last value of a repeated key,
	 * and after an IOException returns the map filled so far instead of null.
	 */
	public static Hashtable<String, String> readMeminfo() {
		FileReader file1 = null;
		BufferedReader buffer = null;

		Hashtable<String, String> mapInfo = null;
		try {
			mapInfo = new Hashtable<String, String>();
			file1 = new FileReader("/proc/meminfo");
			buffer = new BufferedReader(file1);
			String line = null;

			line = buffer.readLine();
			while (null != line) {
				if (line.contains(":")) {
					String[] sArray = line.split(":");
					mapInfo.put(sArray[0].trim(), sArray[1].trim());
					Log.i(TAG, sArray[0].trim() + "=" + sArray[1].trim());
				}
				line = buffer.readLine();
			}

		} catch (IOException e) {
			Log.d(TAG, "readMeminfo(): " + e.getMessage());
		} finally {
			ReleaseUtil.release(file1);
			ReleaseUtil.release(buffer);
		}

		return mapInfo;
	}

	public static Hashtable<String, String> readCpuinfo() {
		FileReader file1 = null;
		BufferedReader buffer = null;

		Hashtable<String, String> mapInfo = null;
		try {
			mapInfo = new Hashtable<String, String>();
			file1 = new FileReader("/proc/cpuinfo");
			buffer = new BufferedReader(file1);
			String line = null;

			line = buffer.readLine();
			while (null != line) {
				if (line.contains(":")) {
					// Only the text between the first and second colon is kept as the value. A
					// line with nothing after its colon splits into one element, so the index
					// throws; the broad catch then stops reading and returns the entries gathered
					// before it.
					String[] sArray = line.split(":");
					mapInfo.put(sArray[0].trim(), sArray[1].trim());
					Log.i(TAG, "readCpuinfo(): " + sArray[0].trim() + "=" + sArray[1].trim());
				}
				line = buffer.readLine();
			}

		} catch (Exception e) {
			Log.d(TAG, "readCpuinfo(): " + e.getMessage());
		} finally {
			ReleaseUtil.release(file1);
			ReleaseUtil.release(buffer);
		}

		return mapInfo;
	}

	public static int getProcessAmount(Context context) {
		List<String> result = new ArrayList<String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// From Lollipop MR1 on, the distinct package names of running services are counted; older
		// releases count every package of every running app process. Whitelisted names and
		// duplicates are skipped, and the duplicate check is a linear scan of the list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			List<ActivityManager.RunningServiceInfo> runningServiceInfos = am
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo rsi : runningServiceInfos) {
				String pkgName = rsi.service.getPackageName();
				if (!WhitelistHelper.contains(context, pkgName) && !result.contains(pkgName)) {
					result.add(pkgName);
				}
			}
		} else {
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				for (String pkg : process.pkgList) {
					if (!WhitelistHelper.contains(context, pkg) && !result.contains(pkg)) {
						result.add(pkg);
					}
				}
			}
		}

		return result.size();
	}
}
