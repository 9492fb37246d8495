/*
 * Stand-in for the Scope2 type that EmptyCallbacks names (its source is not in the tree). EmptyCallbacks only passes it
 * along, so it has no members.
 */
package unnamed;

public class Scope2 {
}
