/*
 * Decodes audio at a Uri into PCM samples and reads its duration. Both run on the IO dispatcher,
 * so callers may suspend from the main thread.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.ve.media.AudioData
import com.fenriro.sdk.ve.media.AudioDecodeWork
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicDataExtractorImpl (private val context: Context): MusicDataExtractor {

    override suspend fun extractRawData(uri: Uri, reduce: Boolean): PcmSamples {
        return withContext(Dispatchers.IO) {
            // requireNotNull throws IllegalArgumentException here if the Uri has no path, so
            // nothing is decoded for such a Uri.
            val file = File(requireNotNull(uri.path))
            val data: AudioData = if (reduce){
                AudioDecodeWork.decodeReduced(context, uri)
            } else {
                AudioDecodeWork.decodeNormalized(context, uri)
            }
            PcmSamples(data.sampleRate, data.channels, data.samples)
        }
    }

    /**
     * @param uri Uri of the audio file
     */
    override suspend fun extractDurationMs(uri: Uri): Long {
        return withContext(Dispatchers.IO) {
            // Only IllegalArgumentException, which includes InvalidMediaException, is turned into
            // 0, so a result of 0 can mean failure; other exceptions reach the caller.
            val duration = try {
                val metaDurationProvider = DurationExtractor(false)
                metaDurationProvider.getDuration(context, uri)
            } catch (e: IllegalArgumentException) {
                Log.w("MusicDataExtractorImpl", "DurationExtractor exception: ${e.message}")
                0L
            }
            duration
        }
    }

}
