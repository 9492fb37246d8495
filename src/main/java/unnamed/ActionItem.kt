/*
 * An action of the music editor's actions list and whether it can be used.
 */
package unnamed

data class ActionItem(
    val action: MusicAction,
    val enabled: Boolean
)
