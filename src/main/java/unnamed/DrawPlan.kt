/*
 * What the camera renderer draws for picture-in-picture: one DrawSpec per layer, in drawing order.
 * EMPTY (no specs) sends the renderer down the camera-only path.
 */
package unnamed

class DrawPlan(specItems: List<DrawSpec>) {

    val specs: List<DrawSpec> = specItems

    companion object {
        @JvmField
        val EMPTY = DrawPlan(emptyList())
    }
}
