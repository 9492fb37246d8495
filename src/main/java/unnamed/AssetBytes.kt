/*
 * Reads a whole asset (the effect renderers' binary tables: font glyphs, mesh vertices, indices
 * and animation rows) into a direct buffer in native byte order, positioned at its start, as GL
 * uploads take it.
 */
package unnamed

import android.content.res.AssetManager
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AssetBytes {

    fun load(assets: AssetManager, path: String): ByteBuffer {
        val bytes = assets.open(path).use { it.readBytes() }
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).apply {
            put(bytes)
            rewind()
        }
    }
}

fun AssetManager.read(path: String): ByteBuffer = AssetBytes.load(this, path)
