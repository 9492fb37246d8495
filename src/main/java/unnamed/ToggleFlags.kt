/*
 * Recorder state in which activated starts false and can be changed only here, while pressed is
 * always true.
 */
package unnamed

internal class ToggleFlags : Recorder {

    override var activated: Boolean = false
        private set

    override val pressed: Boolean = true

}
