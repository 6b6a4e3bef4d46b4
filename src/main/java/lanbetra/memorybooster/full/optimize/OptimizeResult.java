/*
 * Holds one boost's start time, mode and bytes freed by cache and processes.
 */
package lanbetra.memorybooster.full.optimize;

public class OptimizeResult{
	public long time;
	public int type;
	public long processReleased;
	public long cacheReleased;
}
