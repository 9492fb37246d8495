/*
 * The parameters of one animated float as the native interpolator reads them: a direct buffer in
 * native byte order holding, in this order, the duration, the start delay and the start offset
 * (milliseconds, longs), the hold after the end (milliseconds, long), the repeat count (int) and
 * whether the animation runs back after each pass (int 1 or 0). Built once per effect and handed
 * to NativeInterpolator on every frame.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

class AnimatedFloatSource(
    val durationMs: Long,
    val delayMs: Long,
    val offsetMs: Long,
    val holdMs: Long,
    val repeatCount: Int,
    val reverse: Boolean
) {
    val buffer: ByteBuffer = ByteBuffer.allocateDirect(4 * 8 + 2 * 4).order(ByteOrder.nativeOrder()).apply {
        putLong(durationMs)
        putLong(delayMs)
        putLong(offsetMs)
        putLong(holdMs)
        putInt(repeatCount)
        putInt(if (reverse) 1 else 0)
        rewind()
    }
}
