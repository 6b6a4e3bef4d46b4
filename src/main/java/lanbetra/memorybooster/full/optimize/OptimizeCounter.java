/*
 * Global stopwatch: a single eagerly created instance records a start time. resetCounter restarts
 * it, and passTime returns the milliseconds since then. Each of the two notifies the listener, if
 * one is set.
 */
package lanbetra.memorybooster.full.optimize;

public class OptimizeCounter {
	
	public static interface GlobalCounterListener {
		public void onCounterReset();
		
		public void onCounterPass( int total );
	}
	
	private static OptimizeCounter _instance = new OptimizeCounter();
	
	private long _lastTimeMillis;
	
	private long _customInterval;
	
	/**
	 * Holds one listener at a time, and setListener replaces any previous one.
	 */
	private GlobalCounterListener _listener;
	
	private OptimizeCounter() {
		_lastTimeMillis = System.currentTimeMillis();
	}
	
	public static OptimizeCounter instance() {
		return _instance;
	}
	
	public void setListener( GlobalCounterListener listener ) {
		_listener = listener;
	}
	
	public void removeListener() {
		_listener = null;
	}
	
	public void setInterval( long intv ) {
		_customInterval = intv;
	}
	
	public long getInterval() {
		return _customInterval;
	}
	
	public long lastTime() {
		return _lastTimeMillis;
	}
	
	public void resetCounter() {
		_lastTimeMillis = System.currentTimeMillis();
		
		if ( _listener != null )
			_listener.onCounterReset();
	}
	
	public int passTime() {
		// Elapsed milliseconds are cast to int, so spans longer than about 24.8 days wrap to
		// negative values.
		int total = (int)(System.currentTimeMillis() - _lastTimeMillis);
		
		if ( _listener != null )
			_listener.onCounterPass(total);
		
		return total;
	}
}
