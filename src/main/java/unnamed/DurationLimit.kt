/*
 * The recording length an effect imposes: enabled for effects that stop by themselves after
 * durationMs.
 */
package unnamed

data class DurationLimit(val isEnabled: Boolean, val durationMs: Long)
