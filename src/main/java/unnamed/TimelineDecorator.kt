/*
 * Reads the editor timeline for display: the video speed and sound volume the timeline holds and
 * whether the speed differs from normal.
 */
package unnamed

class TimelineDecorator(private val timeline: Timeline2) {
    val speed: Float get() = timeline.speed

    val volume: Float get() = timeline.volume

    val isSpeedChanged: Boolean get() = timeline.isSpeedChanged
}
