/*
 * Callbacks, each given a long, for the process-kill, cache-clean and system-GC steps.
 */
package lanbetra.memorybooster.full.optimize;

public interface IOptimizeListener {

	public void onKillProcess( long count );
	
	public void onCacheClean( long size );
	
	public void onSystemGc( long mem );
}
