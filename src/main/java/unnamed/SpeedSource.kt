/*
 * The source of a speed timeline effect (rapid, slow motion): the playback speed it sets.
 */
package unnamed

import java.io.Serializable

interface SpeedSource : Identifiable, Serializable {
    fun getSpeed(): Float
}
