/*
 * Process-wide singleton for the app's settings. Most values are typed reads and writes, each with
 * its own default, on the "ob_SharedPreferences" file and committed at once. Others go to
 * DefaultPreference or PackagePreference, and a few setters write to both stores while the getter
 * reads only one. It listens to its own file and, when "isRegister" changes, tells every
 * registered OnPreferenceChangeListener the new value. It also keeps running totals of released
 * RAM and cache, and a call counter that re-probes root access.
 */
package lanbetra.memorybooster.full.setting;

import android.content.Context;
import android.content.SharedPreferences;

import eu.chainfire.libsuperuser.Shell;

import lanbetra.memorybooster.full.R;

import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = PreferenceHelper.class.getSimpleName();

    public static final String KEY_REGISTER = "isRegister";
    public static final String SP_NAME = "ob_SharedPreferences";

    //所有的参数对应系统里面的sp label
    private static final String LOG_TOTAL_RAM = "log_total_ram";
    private static final String LOG_TOTAL_CACHE = "log_total_cache";

    private Context context;
    /**
     * Built from the Context given to the first get call; contexts passed later are ignored, so
     * the held context lives as long as the process.
     */
    private static PreferenceHelper instance = null;
    private List<OnPreferenceChangeListener> registerListener;
    private SharedPreferences prference;

    private PreferenceHelper(Context context) {
        if (prference == null) {
            this.context = context;
            // This literal is the same name as SP_NAME.
            prference = context.getSharedPreferences("ob_SharedPreferences", Context.MODE_PRIVATE);
            // SharedPreferences holds its listeners weakly; the static instance keeps this one
            // reachable.
            prference.registerOnSharedPreferenceChangeListener(this);
            registerListener = new ArrayList<OnPreferenceChangeListener>();
        }
    }

    public static PreferenceHelper get(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    // ----------------base data type operate-----------
    private boolean getBoolean(String key, boolean defVal) {
        return prference.getBoolean(key, defVal);
    }

    private void setBoolean(String key, boolean bval) {
        // commit writes synchronously, so each setter blocks until the value is stored.
        prference.edit().putBoolean(key, bval).commit();
    }

    private int getInt(String key, int defVal) {
        return prference.getInt(key, defVal);
    }

    private void setInt(String key, int value) {
        prference.edit().putInt(key, value).commit();
    }

    //--------------interface method-------------

    public int getLogLength() {
        return getInt("logLength", 3);
    }

    public void setLogLength(int length) {
        setInt("logLength", length);
    }

    public int getSecurityLevel() {
        return getInt("securityLevel", 1);
    }

    public void setSecurityLevel(int value) {
        setInt("securityLevel", value);
    }

    public boolean needSendMessage() {
        return getBoolean("sendMessage", false);
    }

    public void setSendMessage(boolean value) {
        setBoolean("sendMessage", value);
    }

    public boolean isShowIcon() {
        return getBoolean("isShowIcon", true);
    }

    public void setShowIcon(boolean value) {
        setBoolean("isShowIcon", value);
    }

    public int getOptimizeInterval() {
        return getInt("background", 2);
    }

    public void setOptimizeInterval(int i) {
        setInt("background", i);
    }

    /**
     * Reads come from DefaultPreference; setNotifyMode also writes "notification" to the local
     * file, which no getter here reads.
     */
    public boolean getNotifyMode() {
        return DefaultPreference.get(context).getNotifyMode();
    }

    public void setNotifyMode(boolean value) {
        setBoolean("notification", value);
        DefaultPreference.get(context).setNotifyMode(value);
    }

    public void toogleNotifyMode() {
        setNotifyMode(!getNotifyMode());
    }

    public boolean isRegistered() {
        return getBoolean("isRegister", false);
    }

    public void setRegistered(boolean isRegister) {
        setBoolean("isRegister", isRegister);
    }

    public int getOptimizeThreshold() {
        return getInt("runBelow", 3);
    }

    public void setOptimizeThreshold(int i) {
        setInt("runBelow", i);
    }

    public boolean isScreenOffOptimize() {
        return getBoolean("screenOff", false);
    }

    public void setScreenOffOptimize(boolean value) {
        setBoolean("screenOff", value);
    }

    public boolean isEnableBoost() {
        return getBoolean("enableboost", true);
    }

    public void setEnableBoost(boolean value) {
        setBoolean("enableboost", value);
    }

    /**
     * 获取自动模式的sp true: 自动模式 false: 手动模式
     */
    public boolean isAutoMode() {
        return DefaultPreference.get(context).isAutoMode();
    }

    public void setAutoMode(boolean isAuto) {
        DefaultPreference.get(context).setAutoMode(isAuto);
    }

    public void toogleAutoMode() {
        setAutoMode(!isAutoMode());
    }

    /**
     * An empty string means no boost time has been saved.
     */
    public String getBoostTime() {
        return PackagePreference.get(context).getString("preBoosterTime", "");
    }

    public void setBoostTime(String time) {
        PackagePreference.get(context).putString("preBoosterTime", time);
    }

    public boolean getListMode() {
        return PackagePreference.get(context).getBoolean("showUserOnly", false);
    }

    public void setListMode(boolean showUserOnly) {
        PackagePreference.get(context).putBoolean("showUserOnly", showUserOnly);
    }

    //reigster
    public void addRegisterListener(OnPreferenceChangeListener listener) {
        // Calls the listener at once with the current state, then again on each later change to
        // "isRegister"; adding the same listener twice makes it fire twice.
        if (registerListener != null) {
            registerListener.add(listener);
            listener.OnRegisterPreferenceChange(isRegistered());
        }
    }

    /**
     * Removes one occurrence; removing a listener that was never added does nothing.
     */
    public void removeRegisterListener(OnPreferenceChangeListener listener) {
        if (registerListener != null) {
            registerListener.remove(listener);
        }

    }

    //i的值控制是否开机自启动
    public boolean getStartupMode() {
        // Reads "runInBoost" from DefaultPreference with a default of true; setStartupMode writes
        // it to both stores.
        return DefaultPreference.get(context).getBoolean("runInBoost", true);
    }

    public void setStartupMode(boolean i) {
        setBoolean("runInBoost", i);
        DefaultPreference.get(context).setStartupMode(i);
    }

    public void toogleStartupMode() {
        setStartupMode(!getStartupMode());
    }

    public interface OnPreferenceChangeListener {
        void OnRegisterPreferenceChange(boolean isRegistered);
    }

    public int getTipTypes() {
        return getInt("tipTypes", 0);
    }

    public void setTipTypes(int type) {
        setInt("tipTypes", type);
    }

    public int getNotifierRefresh() {
        return getInt("notifier_refresh", 2);
    }

    public void setNotifierRefresh(int value) {
        setInt("notifier_refresh", value);
    }

    public boolean boostWithGc() {
        return DefaultPreference.get(context).getBoolean("boost_gc", true);
    }

    public void setBoostWithGc(boolean value) {
        DefaultPreference.get(context).setBoolean("boost_gc", value);
    }

    public boolean boostWithCache() {
        return DefaultPreference.get(context).getBoolean("boost_cache", true);
    }

    public void setBoostWithCache(boolean value) {
        DefaultPreference.get(context).setBoolean("boost_cache", value);
    }

    /**
     * Maps a preference key to its getter, and any key not listed returns false; for example
     * "showNotification" maps to the notify mode and "autotoggle" to the auto mode.
     */
    public boolean getDefault(String key) {
        if ("showNotification".equals(key)) return DefaultPreference.get(context).getNotifyMode();
        if ("runInBoost".equals(key)) return PreferenceHelper.get(context).getStartupMode();
        if ("sendMessage".equals(key)) return PreferenceHelper.get(context).needSendMessage();
        if ("isShowIcon".equals(key)) return PreferenceHelper.get(context).isShowIcon();
        if ("boost_gc".equals(key)) return PreferenceHelper.get(context).boostWithGc();
        if ("boost_cache".equals(key)) return PreferenceHelper.get(context).boostWithCache();
        if ("autotoggle".equals(key)) return PreferenceHelper.get(context).isAutoMode();
        if ("screenoff".equals(key)) return PreferenceHelper.get(context).isScreenOffOptimize();
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Fires for changes to this helper's own file, for example from setRegistered; other keys
        // are ignored.
        if (KEY_REGISTER.equals(key)) {
            for (int i = 0; registerListener != null && i < registerListener.size(); i++) {
                registerListener.get(i).OnRegisterPreferenceChange(isRegistered());
            }
        }
    }

    private long getLogTotalRam() {
        // The totals default to 0 when they have never been stored.
        return DefaultPreference.get(context).getLong(LOG_TOTAL_RAM, 0);
    }

    private long getLogTotalCache() {
        return DefaultPreference.get(context).getLong(LOG_TOTAL_CACHE, 0);
    }

    public long getLogTotalReleased() {
        return getLogTotalRam() + getLogTotalCache();
    }

    public void setLogTotalReleased(long ram, long cache) {
        // Overwrites both totals, so calling setLogTotalReleased(0, 0) resets them.
        DefaultPreference.get(context).setLong(LOG_TOTAL_RAM, ram);
        DefaultPreference.get(context).setLong(LOG_TOTAL_CACHE, cache);
    }

    public void addLogTotalReleased(long ram, long cache) {
        // Adds onto the stored totals: a stored ram total of 100 plus a ram of 20 gives 120, and
        // cache works the same way.
        DefaultPreference.get(context).setLong(LOG_TOTAL_RAM, getLogTotalRam() + ram);
        DefaultPreference.get(context).setLong(LOG_TOTAL_CACHE, getLogTotalCache() + cache);
    }

    public void setRooted(boolean isRooted) {
        setBoolean("isRooted", isRooted);
    }

    public boolean isRooted() {
        return getBoolean("isRooted", false);
    }

    public void checkRooted() {
        // The counter starts at -1 when unset, so the first call stores 0 and probes; later probes
        // come on the 11th, 21st and later calls, when the stored count is 10, 20 and so on.
        // Shell.SU.available runs su and waits for it, so those calls block.
        setInt("checkRooted", getInt("checkRooted", -1)+1);
        // Re-check root access on every tenth call
        if (getInt("checkRooted", -1) % 10 == 0) {
            setRooted(Shell.SU.available());
        }
    }

    /** Remember the language name. */
    public void setLanguagesValue(String language) {
        // The key name comes from the sp_key_languages_value string resource, the same one
        // getLanguagesValue reads.
        DefaultPreference.get(context).putString(
                context.getString(R.string.sp_key_languages_value), language);
    }
    /**Get the saved language name, if not set default is "default".*/
    public String getLanguagesValue() {
        return DefaultPreference.get(context).getString(
                context.getString(R.string.sp_key_languages_value), "default");
    }
}
