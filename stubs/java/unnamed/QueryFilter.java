/*
 * Stand-in for a Firebase Realtime Database internal: the query spec an event registration listens on (AbstractQuery only passes it). It has no members of its own.
 */
package unnamed;

public class QueryFilter {
}
