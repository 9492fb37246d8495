/*
 * Contract for a recorder driven by start, pause, stop and release that exposes its output file
 * and frame data.
 */
package unnamed

import java.io.File

interface MediaRecorder {

    fun getFile(): File?

    fun start()

    fun stop()

    fun release()

    val isActive: Boolean

    fun pause()

    fun getFrameData(): ByteArray?

    fun getBufferSize(): Int

    fun getFrameCount(): Int


    /** Readies the recorder before the first start. */
    fun prepare()
}
