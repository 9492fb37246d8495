/*
 * The background chosen for an effect state when recording starts or stops: a selected gallery
 * item, or nothing.
 */
package unnamed

sealed class StateResult {
    object Idle : StateResult()
    data class Selected(val item: ContentItem) : StateResult()
}
