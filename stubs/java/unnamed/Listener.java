/*
 * Stand-in for the Listener type that EmptyCallbacks names (its source is not in the tree).
 * EmptyCallbacks only implements it, so it has no members.
 */
package unnamed;

public interface Listener {
}
