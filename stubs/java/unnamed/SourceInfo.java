/*
 * Stand-in for the SourceInfo type that PlayableSource names (its source is not in the tree). PlayableSource only passes it
 * along, so it has no members.
 */
package unnamed;

public class SourceInfo {
}
