/*
 * Plain holder for one logged boost run. BoostlogDao fills it from a table row or writes it to
 * one, and LogFragment reads it to build a list item.
 */
package lanbetra.memorybooster.full.log.data;

/**
 * One boost run as the log stores it. Released amounts are in bytes; mode is an OptimizeHelper
 * mode.
 */
public class Boostlog {

    /**
     * Epoch milliseconds: LogFragment formats the value through new Date(time), and the dao sorts
     * by it.
     */
    private long time;
    private int mode;
    private int killAmount;
    /**
     * The released sizes are ints, so a single value holds at most Integer.MAX_VALUE bytes, just
     * under 2 GiB.
     */
    private int killReleased;
    private int cacheAmount;
    private int cacheReleased;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getKillAmount() {
        return killAmount;
    }

    public void setKillAmount(int killAmount) {
        this.killAmount = killAmount;
    }

    public int getKillReleased() {
        return killReleased;
    }

    public void setKillReleased(int killReleased) {
        this.killReleased = killReleased;
    }

    public int getCacheAmount() {
        return cacheAmount;
    }

    public void setCacheAmount(int cacheAmount) {
        this.cacheAmount = cacheAmount;
    }

    public int getCacheReleased() {
        return cacheReleased;
    }

    public void setCacheReleased(int cacheReleased) {
        this.cacheReleased = cacheReleased;
    }
}
