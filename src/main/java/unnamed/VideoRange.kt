/*
 * One clip in the trimmer: the recorded video, the part of it kept (start and end in ms of the
 * video) and how it is turned. Everything else about the media comes from the record.
 */
package unnamed

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoRange(
    val record: VideoRecord,
    var startMs: Long,
    var endMs: Long,
    var settings: Rotation = Rotation.ROTATION_0,
    val uuid: UUID = UUID.randomUUID(),
) : MediaResource by record, Parcelable, TimestampedSource {

    /** Length of the kept part. */
    fun duration(): Long = endMs - startMs

    /** A trimmer cell shows the kept length. */
    override val timestamp: Long
        get() = duration()

    override val thumbnail: Uri
        get() = record.fileUri

    /** Turns the clip a quarter further. */
    fun switchSettings() {
        settings = settings.rotate()
    }
}
