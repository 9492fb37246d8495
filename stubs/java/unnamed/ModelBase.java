/*
 * Stand-in for the ModelBase type that Converter names (its source is not in the tree). Converter only passes it
 * along, so it has no members.
 */
package unnamed;

public class ModelBase {
}
