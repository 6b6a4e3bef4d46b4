/*
 * Holds a snapshot of one running process. The package label, icon and type, and the RAM and CPU
 * figures, are all read once in the constructor and never refreshed. isSelected starts true and
 * the services list starts empty.
 */
package lanbetra.memorybooster.full.process;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import util.PackageUtil;
import util.os.hardware.CpuUtil;
import util.os.hardware.RamUtil;

public class ProcessItem {
    private static final String TAG = ProcessItem.class.getSimpleName();
    /**应用包名*/
    protected String pkgName;
    /**程序类型 用户进程或系统进程*/
    protected String appType;
    /**进程的ID P值*/
    protected int pid;
    /**进程重要性*/
    protected int importance;
    /**程序名字*/
    protected String appName;
    /**程序图标*/
    protected Drawable appIcon;
    /**内存使用*/
    protected int ramUsage;
    /**是否选中*/
    protected boolean isSelected = true;
    /**cpu时间*/
    protected long cpuTime;
    /**cpu占用*/
    protected float cpuUsage;
    /**开启的服务*/
    protected List<ActivityManager.RunningServiceInfo> services;
    /**上下文*/
    protected Context context;

    public ProcessItem(Context context, int pid, int importance, String pkgName, long totalCpuTime) {
        this.context = context;
        this.pid = pid;
        this.pkgName = pkgName;
        this.importance = importance;
        this.services = new ArrayList<ActivityManager.RunningServiceInfo>();
        this.appIcon = PackageUtil.getAppIcon(context, pkgName);
        this.appName = PackageUtil.getAppName(context, pkgName);
        this.appType = PackageUtil.getAppType(context, pkgName);
        this.ramUsage = RamUtil.getProcessRam(pid);
        this.cpuTime = CpuUtil.getProcessCpuTime(pid);
        // cpuUsage combines the cpuTime read on the line above with the caller's totalCpuTime, so
        // cpuTime must be assigned first.
        this.cpuUsage = CpuUtil.calculateProcessCpuUsage(cpuTime, totalCpuTime);
    }

    public ProcessItem(Context context, ActivityManager.RunningAppProcessInfo process, String pkgName, long totalCpuTime) {
        // The package name is passed separately because one RunningAppProcessInfo can list several
        // packages in its pkgList.
        this(context, process.pid, process.importance, pkgName, totalCpuTime);
    }
}
