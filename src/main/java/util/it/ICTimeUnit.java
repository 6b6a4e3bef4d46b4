package util.it;

/**
 * Marks the classes that time the automatic boosts; it has no members.
 */
public interface ICTimeUnit {
}
