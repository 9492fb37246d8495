/*
 * Rebuilds a ConstraintLayout's constraints so the given views form a horizontal chain from
 * leftId's left edge to rightId's right edge, with the chain style chosen from chainType.
 */
package unnamed

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.veui.ui.LayoutMode

internal fun ConstraintLayout.setHorizontalChainStyle(
    chainType: LayoutMode,
    leftId: Int,
    rightId: Int,
    ids: IntArray
) {
    val style: Int = when (chainType) {
        LayoutMode.SPREAD -> ConstraintSet.CHAIN_SPREAD
        LayoutMode.SPREAD_INSIDE -> ConstraintSet.CHAIN_SPREAD_INSIDE
        LayoutMode.PACKED -> ConstraintSet.CHAIN_PACKED
    }

    with(ConstraintSet()) {
        // Cloning first copies every existing constraint, so applyTo changes only the chain and
        // keeps all other layout rules.
        clone(this@setHorizontalChainStyle)
        createHorizontalChain(leftId, ConstraintSet.LEFT, rightId, ConstraintSet.RIGHT, ids, null, style)
        applyTo(this@setHorizontalChainStyle)
    }
}
