/*
 * One layer of a DrawPlan: which source it draws and how it is laid out for a given screen size
 * and camera texture size.
 */
package unnamed

import android.util.Size

class DrawSpec(
    layerFrom: Layer,
    layouter: (Size, Size) -> PipParamsSourceDrawData?
) {
    val layer: Layer = layerFrom
    val resolver: (Size, Size) -> PipParamsSourceDrawData? = layouter
}
