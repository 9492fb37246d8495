/*
 * Stand-in for the ResultData type that ResultCallback2 names (its source is not in the tree). ResultCallback2 only passes it
 * along, so it has no members.
 */
package unnamed;

public class ResultData {
}
