/*
 * Measures how much storage a system-wide cache purge frees. cleanCache reads the free storage,
 * then calls PackageManager's freeStorageAndNotify through reflection. It blocks on a latch until
 * the observer's callback, reads the free storage again and returns the absolute difference. The
 * static differ field carries the first reading between the two steps.
 */
package lanbetra.memorybooster.full.optimize;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import util.os.hardware.StatFsUtil;

public class CacheHelper {
	
	public static final String TAG = CacheHelper.class.getSimpleName();
	
	private static long differ;	
	
	/**
	 * Asks the system to free app caches and waits for completion.
	 * @return change of free storage in bytes
	 */
	public static long cleanCache(final Context context) {
		
		 // The latch has one count, released by onRemoveCompleted. Because await has no timeout,
		 // the caller stays blocked until the system reports.
		 final CountDownLatch counter = new CountDownLatch(1);

	   differ = StatFsUtil.getFreeRom();		
	   
	   try {
	       PackageManager pm = context.getPackageManager();
	       Method method = pm.getClass().getMethod("freeStorageAndNotify",  long.class, IPackageDataObserver.class);
	       // Requests free space equal to the whole data partition minus one byte, so caches are
	       // cleared as far as the system will go.
	       method.invoke(pm, new Object[]{getEnvironmentSize() - 1, new IPackageDataObserver.Stub() {

				@Override
				public boolean onTransact(int code, Parcel data, Parcel reply,
						int flags) throws RemoteException {
					return super.onTransact(code, data, reply, flags);
				}

				@Override
				public void onRemoveCompleted(String packageName,
						boolean succeeded) throws RemoteException {
					counter.countDown();
				}          	
	        }});

	        counter.await();
	    } catch(NoSuchMethodException e) {
	    	Log.d(TAG, "cleanCache(): " + e);
	    } catch (IllegalArgumentException e) {
        	Log.d(TAG, "cleanCache(): " + e);
	    } catch (IllegalAccessException e) {
	    	Log.d(TAG, "cleanCache(): " + e);
	    } catch (InvocationTargetException e) {
	    	Log.d(TAG, "cleanCache(): " + e);
	    } catch (InterruptedException e) {
	    	Log.d(TAG, "cleanCache(): " + e);
	    }	   
	    differ = Math.abs(StatFsUtil.getFreeRom() - differ);
		
		return differ;
	}
	
	/**
	 * Get the total environment device storage size
	 * @return size in bytes
	 */
	private static long getEnvironmentSize() {
	    File environment = Environment.getDataDirectory();
	    String path = environment.getPath();
	    StatFs stat = new StatFs(path);
	    long blockSize = stat.getBlockSize();
	    // getBlockCount gives the total block count, not the free one, so the result is the
	    // partition's capacity: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
	    long availableBlocks = stat.getBlockCount();
	    return availableBlocks * blockSize;
	}
}
