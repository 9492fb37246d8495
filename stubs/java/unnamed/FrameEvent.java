/*
 * Stand-in for the FrameEvent type that StreamListener names (its source is not in the tree). StreamListener only passes it
 * along, so it has no members.
 */
package unnamed;

public class FrameEvent {
}
