/*
 * A voice effect applied to the recorded sound: an FFmpeg audio filter graph.
 */
package unnamed

abstract class AudioFilter {
    abstract fun getFilterDescription(): String
}
