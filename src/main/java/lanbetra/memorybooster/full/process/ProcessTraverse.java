/*
 * Lists running packages and hands each name to a listener through onTraverse. Names already seen
 * are kept in list, which lives as long as the object, so calling start again on the same instance
 * reports only packages not reported before.
 */
package lanbetra.memorybooster.full.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ProcessTraverse {
    private Context context;
    /**
     * Holds the names already reported; contains is a linear scan over it.
     */
    private List<String> list;

    public ProcessTraverse(Context context) {
        this.context = context;
        this.list = new ArrayList<String>();
    }

    public void start(ProcessTraverseListener listener) {
        // Report each package once: from running services on API 22+, otherwise from running processes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String pkgName;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // 获得正在运行的Service
            for (ActivityManager.RunningServiceInfo activeService : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                pkgName = activeService.service.getPackageName();
                if (!list.contains(pkgName)) {
                    list.add(pkgName);
                    // With a null listener, names are still recorded, so a later call will not
                    // report them.
                    if (listener != null) {
                        listener.onTraverse(pkgName);
                    }
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // 获得正在运行的进程
            for (ActivityManager.RunningAppProcessInfo activeProcess : activityManager.getRunningAppProcesses()) {
                // One process may host several packages, and each one is considered.
                for (String pkgName : activeProcess.pkgList) {
                    if (!list.contains(pkgName)) {
                        list.add(pkgName);
                        if (listener != null) {
                            listener.onTraverse(pkgName);
                        }

                    }
                }
            }
        }
    }
}
