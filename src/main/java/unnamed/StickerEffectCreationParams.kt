package unnamed

import java.nio.ByteBuffer

/**
 * Data class used to carry info required for creation sticker effect
 */
data class StickerEffectCreationParams(
    val stickerBuffer: ByteBuffer,
    val width: Int,
    val height: Int,
    val hiResUrl: String,
    val title: String,
    val id: String,
)
