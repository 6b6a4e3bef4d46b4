/*
 * Callback through which the licence check reports whether use is allowed.
 */
package util.market;

/**
 * Hears the outcome of the market licence check.
 */
public interface CheckAllowObserver {

    void checkAllow(boolean isAllowed);
}
