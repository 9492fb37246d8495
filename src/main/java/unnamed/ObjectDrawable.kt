/*
 * An object on the video (a sticker or a rendered text) as a drawable of the visual stack: player
 * type 2, drawn at its quad position.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import java.util.UUID

abstract class ObjectDrawable(
    private val uuid: UUID,
    val position: QuadPosition
) : OverlayClip {
    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 2

    /** Each object has its own renderer: it draws at the object's own position. */
    override fun getKey(): String = getUuid().toString()
}

/**
 * A sticker, read from its file in the session.
 */
class UriObjectDrawable(
    uuid: UUID,
    @Transient val uri: Uri,
    position: QuadPosition
) : ObjectDrawable(uuid, position) {
    override fun getName(): String = uri.toString()

    override fun createDrawable(previewSize: Size): FrameRenderer =
        ObjectRenderer({ BitmapFactory.decodeFile(uri.path) }, position, previewSize)
}

/**
 * A text, drawn from its rendered bitmap.
 */
class BitmapObjectDrawable(
    uuid: UUID,
    @Transient val bitmap: Bitmap,
    position: QuadPosition
) : ObjectDrawable(uuid, position) {
    override fun getName(): String = getUuid().toString()

    override fun createDrawable(previewSize: Size): FrameRenderer =
        ObjectRenderer({ bitmap }, position, previewSize)
}
