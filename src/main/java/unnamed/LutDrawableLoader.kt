/*
 * Builds a LUTDrawable from the effect's file, decoded as a bitmap and sized to the view size.
 */
package unnamed

import android.graphics.BitmapFactory
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.ve.effects.lut.LUTDrawable
import java.io.FileInputStream

fun loadLutDrawable(effect: ArEffect, viewModel: unnamed.EditorViewModel): LUTDrawable {
    // The uri string is opened as a plain file path, and a missing file throws
    // FileNotFoundException.
    val inputStream = FileInputStream(effect.uri)
    return LUTDrawable(effect.uri, inputStream.use { BitmapFactory.decodeStream(it) }, viewModel.getViewSize())
}
