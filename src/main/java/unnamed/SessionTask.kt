/*
 * The export session task TaskFactory builds: it carries the SessionCallback that an export
 * scenario reports its session results to.
 */
package unnamed

interface SessionTask {
    val callback: SessionCallback
}
