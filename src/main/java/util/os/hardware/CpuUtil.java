/*
 * Reads CPU figures from Linux kernel files: the current clock of cpu0, overall load sampled twice
 * from /proc/stat, and tick counts for the whole system and for one process. Each reader parses
 * one line, releases its streams in finally, and returns -1 or 0 when reading fails.
 * calculateProcessCpuUsage divides a process tick count by a total, and getProcessCpuUsage formats
 * that ratio.
 */
package util.os.hardware;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

import util.MathUtil;
import util.ReleaseUtil;
import util.ui.FormatUtil;

public class CpuUtil {

	public static final String TAG = CpuUtil.class.getSimpleName();

	/**
	 * Uses the system property named bogoMIDS only when getCpuFreq returns its -1 failure value.
	 */
	public static String getCpuFreqString() {
		float freq = getCpuFreq();
		String info = freq == -1 ? System.getProperty("bogoMIDS") : String.valueOf(freq);
		return info + " MHz";
	}

	public static float getCpuFreq() {
		float result = -1;
		FileReader file1 = null;
		BufferedReader buffer = null;
		try {
			String line;
			// The kernel reports this value in kHz, so dividing by 1000 gives MHz: 1804800 becomes
			// 1804.8.
			file1 = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			buffer = new BufferedReader(file1);
			line = buffer.readLine().trim();
			result = MathUtil.parseFloat(line);
			result = result / 1000;
		} catch (FileNotFoundException e) {
			Log.d(TAG, "getCpuFreq(): " + e);
		} catch (IOException e) {
			Log.d(TAG, "getCpuFreq(): " + e);
		} finally {
			ReleaseUtil.release(file1);
			ReleaseUtil.release(buffer);
		}

		return result;
	}

	/**
	 * Returns a busy fraction from 0 to 1, not a percent, from two reads of /proc/stat taken 360
	 * ms apart; the calling thread blocks for that sleep.
	 */
	public static float getCpuUsage() {
		float cpuUs = -1;
		RandomAccessFile reader = null;
		try {
			final long millis = 360;
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			// Splitting on single spaces keeps an empty token after the double space following the
			// cpu label, so index 5 is idle and indices 2-4 and 6-8 are summed as busy.
			String[] toks = load.split(" ");

			long idle1 = MathUtil.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try {
				Thread.sleep(millis);
			} catch (Exception e) {
				e.printStackTrace();
			}

			reader.seek(0);
			load = reader.readLine();
			toks = load.split(" ");
			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// Example: busy 1000 then 1090 and idle 4000 then 4270 give 90 / (5360 - 5000) = 0.25;
			// if no ticks pass, 0 / 0 yields NaN.
			cpuUs = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
		} catch (IOException e) {
			Log.d(TAG, "retrieveCpu(): " + e);
		} finally {
			ReleaseUtil.release(reader);
		}

		return cpuUs;
	}

	public static int getTotalCpuTime() { // user + system time from the first line of /proc/stat
		int time = 0;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			fis = new FileInputStream(new File("/proc/stat"));
			dis = new DataInputStream(fis);

			// Splitting on runs of whitespace drops the empty token, so indices 1 and 3 are used
			// here; a parse failure leaves 0 or a partial sum.
			String[] toks = dis.readLine().split("\\s+");
			time += Integer.parseInt(toks[1]);
			time += Integer.parseInt(toks[3]);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ReleaseUtil.release(fis);
			ReleaseUtil.release(dis);
		}
		return time;
	}

	public static long getProcessCpuTime(int pid) { // 该进程总的cpu时间片

		FileInputStream fis = null;
		DataInputStream dis = null;
		long time = 0;
		try {
			String pidStr = "/proc/" + pid + "/stat";
			fis = new FileInputStream(pidStr);
			dis = new DataInputStream(fis);

			String[] toks = dis.readLine().split("\\s+");
			// Indices 13 to 16 are summed and the total is scaled by 10000, so 3 ticks return
			// 30000; a failure returns 0 or a partial sum.
			for (int i = 13; i < 17; i++) {
				time += Integer.parseInt(toks[i]);
			}

		} catch (Exception e) {
			Log.d(TAG, "getCpuTime(): Exception = " + e.getMessage());
		} finally {
			ReleaseUtil.release(fis);
			ReleaseUtil.release(dis);
		}
		return time * 10000;
	}

	public static float calculateProcessCpuUsage(long timeOfProcess, long timeOfTotal) {
		// The first division is on longs and truncates: 30000 / 200 = 150, then 150 / 100f = 1.5.
		// A zero total returns 0 rather than throwing ArithmeticException.
		float cpuUsage = timeOfTotal == 0 ? 0 : timeOfProcess / timeOfTotal / 100f;
		return cpuUsage;
	}

	public static String getProcessCpuUsage(long timeOfProcess, long timeOfTotal) {
		final float usage = calculateProcessCpuUsage(timeOfProcess, timeOfTotal);
		return FormatUtil.formatPercent(usage);
	}
}
