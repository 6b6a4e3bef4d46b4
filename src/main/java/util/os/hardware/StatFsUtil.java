/*
 * Reports the free and total bytes of a filesystem through StatFs as a two-element array indexed
 * by FREE and TOTAL; the other methods choose /data, the data directory or a given path.
 */
package util.os.hardware;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StatFsUtil {

	public static final int FREE = 0;
	public static final int TOTAL = 1;

	public static long getFreeRom() { // /data
		return getRomSizes()[FREE];
	}

	public static long getTotalRom() { // /data
		return getRomSizes()[TOTAL];
	}

	public static long[] getRomSizes() { // /data
		return statBlockSize("/data");
	}

	public static long getTotalSdcard_sdSelect(String sdPath) {
		return getSdcardSizes_sdSelect(sdPath)[TOTAL];
	}

	public static long[] getSdcardSizes_sdSelect(String s) {
		return statBlockSize(s);
	}

	public static long getEnvironmentSize() {
		File environmentFile = Environment.getDataDirectory();
		return statBlockSize(environmentFile.getPath())[TOTAL];
	}

	private static long[] statBlockSize(String path) {

		long[] sizes = new long[2];
		sizes[TOTAL] = 0;
		sizes[FREE] = 0;

		try {

			StatFs statFs = new StatFs(path);
			// Values are held as long before multiplying, so 1000 blocks of 4096 bytes give
			// 4096000 without int overflow. Any Throwable leaves both slots at 0.
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			long totalBlocks = statFs.getBlockCount();
			sizes[FREE] = availableBlocks * blockSize;
			sizes[TOTAL] = totalBlocks * blockSize;

		} catch (Throwable e) {

		}

		return sizes;
	}

}
