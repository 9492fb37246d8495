/*
 * Stand-in for a Firebase Realtime Database internal: the data event an event registration makes from a change (AbstractQuery only returns it). It has no members of its own.
 */
package unnamed;

public class Event implements QueryEvent {
}
