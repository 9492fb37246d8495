/*
 * Stand-in for the State type that TransportSession names (its source is not in the tree). TransportSession only passes it
 * along, so it has no members.
 */
package unnamed;

public class State {
}
