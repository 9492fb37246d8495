/*
 * Something the creation flow starts watching when it opens and stops watching when it closes.
 */
package unnamed

interface PlayerComponent {
    fun register()
    fun unregister()
}
