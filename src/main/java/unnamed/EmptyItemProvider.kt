package unnamed

/**
 * Supplies a timer state provider whose item list is always empty.
 */
class EmptyItemProvider : TimerStateProvider {

    override val items: List<TimerState> = emptyList()
}
