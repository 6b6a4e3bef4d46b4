/*
 * Answers questions about installed packages through PackageManager, turning NameNotFoundException
 * into a fallback value instead of an error. It also builds or starts intents for an app's details
 * screen, its launcher, a named activity or its uninstall screen.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import lanbetra.memorybooster.full.R;

/**
 * Looks up installed packages and starts their screens. The intents started here get
 * FLAG_ACTIVITY_NEW_TASK, because callers pass the application context.
 */
public class PackageUtil {

    private static final String TAG = PackageUtil.class.getSimpleName();

    /**
     * The app's icon, or the platform's default icon when the package is unknown.
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back means callers always get a drawable to show, even for a package that is
            // no longer installed.
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * The app's label, or the package name when the package is unknown.
     */
    public static String getAppName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationLabel returns a CharSequence, which is turned into a String here;
            // flags 0 ask for no extra info.
            return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    public static String getAppType(Context context, String pkgName) {
        // An unknown package counts as not a system app, so it is labelled a user app.
        return context.getString(isSystemApp(context, pkgName) ? R.string.systemapps : R.string.userapps);
    }

    public static boolean isSystemApp(Context context, String pkgName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            // Tests only the FLAG_SYSTEM bit, 0x1: flags 0x81 give 0x1, which is nonzero, so the
            // result is true.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            // Only the possible exception matters here; the returned PackageInfo is not used.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The system's app-details screen, where the user can force-stop the app. It is started for a
     * result, so it stays in the caller's task.
     */
    public static Intent getAppinfoIntent(String pkgName) {
        // The action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and its
        // data must be a package: URI that names the app.
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + pkgName));
    }

    public static void startActivity(Context context, String pkgName, String className) {
        Intent intent = new Intent();
        intent.setClassName(pkgName, className);
        // Both names must be given; a missing or unexported activity makes startActivity throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Brings the app to the front through its launch intent; false when it has none.
     */
    public static boolean switchApp(Context context, String pkgName) {
        // Returns null when the package has no launcher activity or is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens the system's uninstall screen for the package.
     */
    public static void uninstallPackage2(Context context, String pkgName) {
        // ACTION_DELETE with a package: URI brings up the system's confirmation screen, so nothing
        // is removed until the user agrees.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
