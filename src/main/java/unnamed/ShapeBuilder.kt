/*
 * A picture-in-picture layout offered on the camera screen: its icon and name, the actions it
 * accepts, and the DrawPlan it gives for the current action.
 */
package unnamed

interface ShapeBuilder {
    val iconRes: Int
    val stringRes: Int
    fun withAction(action: ActionHandler): ShapeBuilder
    fun createDrawPlan(): DrawPlan
    fun getActions(): Set<ActionHandler>
}
