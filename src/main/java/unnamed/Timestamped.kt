/*
 * Marks a source that has a place in time (a recorded clip, a timeline item).
 */
package unnamed

interface Timestamped
