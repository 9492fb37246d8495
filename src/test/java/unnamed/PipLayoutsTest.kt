package unnamed

import android.graphics.Rect
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The picture-in-picture layouts the camera offers (PipLayoutSource): the split layout puts the
 * camera and the second video in opposite halves, swaps them, and fits or fills the video's half.
 */
@RunWith(RobolectricTestRunner::class)
class PipLayoutsTest {

    private val screen = Size(1080, 2400)
    private val texture = Size(1080, 1920)

    private fun DrawPlan.rectOf(layer: Layer): Rect =
        specs.single { it.layer == layer }.resolver(screen, texture)!!.rect

    @Test
    fun splitLayoutSwapsAndFitsTheHalves() {
        val layouts = PipLayoutSource(RuntimeEnvironment.getApplication()).provideLayouts(screen, screen)
        assertEquals(4, layouts.size)
        val split = layouts.first()
        assertEquals(setOf(ModeAction.SwapVertical, ModeAction.Fit, ModeAction.Fill), split.getActions())

        // A portrait texture fills the full width of its half (1080x1920 centred in 1080x1200).
        val plan = split.createDrawPlan()
        assertEquals(Rect(0, -360, 1080, 1560), plan.rectOf(Layer.CAMERA))
        assertEquals(Rect(0, 840, 1080, 2760), plan.rectOf(Layer.EXTRA))

        // The plan reads the layout's state when it runs: a swap moves both layers.
        split.withAction(ModeAction.SwapVertical)
        assertEquals(Rect(0, 840, 1080, 2760), plan.rectOf(Layer.CAMERA))
        assertEquals(Rect(0, -360, 1080, 1560), plan.rectOf(Layer.EXTRA))

        // Fit shrinks the second video to the half's height (675x1200, centred), the camera keeps filling.
        split.withAction(ModeAction.Fit)
        assertEquals(Rect(202, 0, 878, 1200), plan.rectOf(Layer.EXTRA))
        assertEquals(Rect(0, 840, 1080, 2760), plan.rectOf(Layer.CAMERA))
    }
}
