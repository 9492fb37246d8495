/*
 * Stand-in for the Page type that PageProvider names (its source is not in the tree). PageProvider only passes it
 * along, so it has no members.
 */
package unnamed;

public class Page {
}
