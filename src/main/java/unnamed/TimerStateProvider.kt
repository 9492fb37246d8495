/*
 * The delays the camera's timer button steps through.
 */
package unnamed

interface TimerStateProvider {
    val items: List<TimerState>
}
