/*
 * Stand-in for the DataSource type that TypedSource names (its source is not in the tree).
 * TypedSource only extends it, so it has no members.
 */
package unnamed;

public interface DataSource<T> {
}
