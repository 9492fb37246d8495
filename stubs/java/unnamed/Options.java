/*
 * Stand-in for the Options type that TransportSession names (its source is not in the tree). TransportSession only passes it
 * along, so it has no members.
 */
package unnamed;

public class Options {
}
