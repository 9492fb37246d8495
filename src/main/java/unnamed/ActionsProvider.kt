/*
 * Supplies the actions the music editor offers in its actions list.
 */
package unnamed

interface ActionsProvider {
    fun getActions(): List<MusicAction>
}
