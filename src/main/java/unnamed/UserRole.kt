/*
 * Two roles a user may hold: author or watcher.
 */
package unnamed

internal enum class UserRole {
    AUTHOR, WATCHER;
}
