/*
 * Stand-in for a Firebase Realtime Database internal: the change an event registration turns into an event (AbstractQuery only passes it). It has no members of its own.
 */
package unnamed;

public class Snapshot {
}
