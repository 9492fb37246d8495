/*
 * Turns a raw pixel buffer into an ARGB_8888 bitmap and posts it to the photo live data, wrapped
 * as a consumable value.
 */
package unnamed

import android.graphics.Bitmap
import java.nio.ByteBuffer

class ProcessPhotoBufferCoroutine(
    private val width: Int,
    private val height: Int,
    private val buffer: ByteBuffer,
    private val viewModel: CameraViewModel
) {
    fun run() {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The buffer needs width × height × 4 bytes from its current position, or the copy throws.
        bitmap.copyPixelsFromBuffer(buffer)
        viewModel.photoLiveData.postValue(ConsumableValue(bitmap))
    }
}
