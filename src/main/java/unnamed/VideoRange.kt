/*
 * One clip in the trimmer: the recorded video, the part of it kept (start and end in ms of the
 * video) and how it is turned. Everything else about the media comes from the record.
 */
package unnamed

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
) : MediaResource by record, Parcelable {

    /** Length of the kept part. */
    fun duration(): Long = endMs - startMs

    /** Turns the clip a quarter further. */
    fun switchSettings() {
        settings = settings.rotate()
    }
}
