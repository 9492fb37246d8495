/*
 * Groups visual, time and equalizer metric lists, each empty by default.
 */
package unnamed

data class EditorEffects(
    val visual: List<ItemMetrics<Identifiable>> = emptyList(),
    val time: List<ItemMetrics<Identifiable>> = emptyList(),
    val equalizer: List<ItemMetrics<AudioFilter>> = emptyList()
)
