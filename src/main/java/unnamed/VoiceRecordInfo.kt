/*
 * A finished voice recording waiting to become a track: its id, where on the timeline it was
 * recorded (startMs to endMs) and the recorded file.
 */
package unnamed

import android.os.ParcelUuid

data class VoiceRecordInfo(
    val id: ParcelUuid,
    val startMs: Long,
    val endMs: Long,
    val filePath: String
)
