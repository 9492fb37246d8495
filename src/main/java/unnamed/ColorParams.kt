/*
 * The colour filter chosen for a session, stored by its title under "colorOnVideo".
 */
package unnamed

data class ColorParams(val title: String)
