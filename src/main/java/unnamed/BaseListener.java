/*
 * Marker interface of the screens' listeners (FollowingListener extends it); it has no members.
 */
package unnamed;

public interface BaseListener {
}
