/*
 * Library internal of Firebase Realtime Database (an event raised to a listener, and its kinds), written from
 * AbstractQuery, which matches registrations by the kind of change.
 */
package unnamed;

public interface QueryEvent {
    enum ChangeType {
        CHILD_REMOVED,
        CHILD_ADDED,
        CHILD_MOVED,
        CHILD_CHANGED,
        VALUE
    }
}
