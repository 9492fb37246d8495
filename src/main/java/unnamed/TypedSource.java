/*
 * Marker subtype of DataSource that adds no members.
 */
package unnamed;

public interface TypedSource<T> extends DataSource<T> {
}
