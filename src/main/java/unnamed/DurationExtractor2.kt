/*
 * Turns a Uri into a MediaResource, an EditorVideoDetails built from the extracted duration in milliseconds and the
 * X1 setting. It returns null when extraction fails.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.veui.ui.EditorVideoDetails
import java.io.IOException

/**
 * Creates a video resource holding the duration of this file, or returns null if the duration can't be extracted.
 */
fun Uri.extractDuration(
    context: Context,
    extractor: DurationExtractor
): MediaResource? {
    return try {
        val durationMs = extractor.getDuration(context, this)
        EditorVideoDetails(
            durationMs,
            VideoSpeed.X1.value,
            this
        )
    } catch (ex: IllegalArgumentException) {
        // IllegalArgumentException and IOException are logged as warnings and swallowed; other
        // exceptions still propagate.
        Log.w(
            "DurationExtractor",
            "Cannot select track in MediaExtractor: $this"
        )
        null
    } catch (ex: IOException) {
        Log.w(
            "DurationExtractor",
            "Cannot extract duration of file: $this"
        )
        null
    }
}
