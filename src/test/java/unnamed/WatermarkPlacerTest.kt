/*
 * Runs WatermarkPlacer against a fixed 1080x1920 output and a bitmap of the chosen size. Each test
 * checks the scaled size and the offset, which holds four (x, y) corners in the order top-left,
 * top-right, bottom-left, bottom-right.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.ResolutionPreset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The export watermark takes a quarter of the frame's long side of the bitmap and sits in the given corner. */
@RunWith(RobolectricTestRunner::class)
class WatermarkPlacerTest {
    private val output = Size(1080, 1920)

    private val frameSizes = object : FrameSizeProvider {
        override fun transform(preset: ResolutionPreset) = preset
        override fun getPreviewSize() = Size(1, 1)
        override fun getVideoSize() = Size(1, 1)
        override fun getInputSize() = Size(1, 1)
        // Only the output size enters the expected numbers. The other sizes are 1x1 placeholders.
        override fun getOutputSize() = output
        override fun getSurfaceSize() = Size(1, 1)
    }

    private fun placer(width: Int, height: Int) = WatermarkPlacer(frameSizes, object : BitmapProvider {
        override fun getBitmap(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    })

    @Test
    fun wideWatermarkIsScaledByWidthAndPlacedBottomRight() {
        val response = placer(200, 100).transform(Corner.BOTTOM_RIGHT)!!
        // 270 is 1080 / 4, and the height keeps the 2:1 ratio, giving 135.
        assertEquals(270, response.watermark.width)
        assertEquals(135, response.watermark.height)
        // The padding is a twentieth of the frame width: 54 px.
        assertEquals(WatermarkOffset(756f, 1785f, 1026f, 1785f, 756f, 1920f, 1026f, 1920f), response.offset)
    }

    @Test
    fun tallWatermarkIsScaledByHeightAndPlacedTopLeft() {
        val response = placer(100, 200).transform(Corner.TOP_LEFT)!!
        assertEquals(240, response.watermark.width)
        assertEquals(480, response.watermark.height)
        // Tall case: 480 is 1920 / 4 and the width is half of it, 240. The corners start at the 54
        // px padding, so x runs from 54 to 54 + 240 = 294 and y from 54 to 54 + 480 = 534.
        assertEquals(WatermarkOffset(54f, 54f, 294f, 54f, 54f, 534f, 294f, 534f), response.offset)
    }

    @Test
    fun watermarkPlacedBottomLeftKeepsItsFullHeightAboveThePadding() {
        val response = placer(200, 100).transform(Corner.BOTTOM_LEFT)!!
        // 1866 is 1920 − 54, and the top edge sits 135 px above it, at 1731.
        assertEquals(WatermarkOffset(54f, 1731f, 324f, 1731f, 54f, 1866f, 324f, 1866f), response.offset)
    }
}
