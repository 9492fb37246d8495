/*
 * Checks a music track picked for the music editor before it is added: its duration must be
 * readable and at most maxDurationMs (a 12 minute track fails a 10 minute limit). The messages
 * tell the user why a track was refused.
 */
package unnamed

import android.content.Context
import android.net.Uri

enum class TrackValidationResult {
    ACCEPTABLE,
    UNREADABLE,
    TOO_LONG
}

fun FrameProvider.validate(uri: Uri, maxDurationMs: Long): TrackValidationResult {
    val path = uri.path ?: return TrackValidationResult.UNREADABLE
    val durationMs = try {
        DurationExtractor().getDurationMs(path)
    } catch (e: IllegalArgumentException) {
        return TrackValidationResult.UNREADABLE
    }
    return if (durationMs > maxDurationMs) TrackValidationResult.TOO_LONG else TrackValidationResult.ACCEPTABLE
}

object TrackValidationMessages {

    fun message(result: TrackValidationResult, context: Context): String? = when (result) {
        TrackValidationResult.ACCEPTABLE -> null
        TrackValidationResult.UNREADABLE -> context.getString(R.string.music_track_unreadable)
        TrackValidationResult.TOO_LONG -> context.getString(R.string.music_track_too_long)
    }
}
