package util.it;

/**
 * Marks the classes that send or receive the app's broadcasts; it has no members.
 */
public interface ICBroadcast {
}
