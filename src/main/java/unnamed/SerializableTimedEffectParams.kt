/*
 * Timed effect data: TimeRange start and duration, plus class name, type and extra text.
 */
package unnamed

public data class SerializableTimedEffectParams(
    val drawableClassName: String,
    val startOnTimelineMs: Long,
    val effectDurationMs: Long,
    val type: Int,
    val additionalInfo: String
) : TimeRange {
    override fun getStart() = startOnTimelineMs

    override fun getDuration() = effectDurationMs
}
