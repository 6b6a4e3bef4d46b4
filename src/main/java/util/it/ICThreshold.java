package util.it;

/**
 * Marks the classes that check the free-memory threshold; it has no members.
 */
public interface ICThreshold {
}
