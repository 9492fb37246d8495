/*
 * Turns a single Bitmap into a short slideshow video in the session's cache directory and reports
 * it as a VideoRecord through a callback. createVideo launches the work on a Main-dispatcher
 * scope, cancelling any earlier job, while makeVideoFileFromPicture moves the encoding onto
 * Dispatchers.Default. A failure while building the file yields a null record instead of an
 * exception, and the Uri argument of the callback is passed as null.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StoriesMaker(
    private val sessionHelper: ExportStorage,
    private val editorConfig: EditorConfig,
    private val mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider
) : VideoMaker {

    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Holds the latest launch so the next createVideo call can cancel it.
     */
    private var job: Job? = null

    override fun createVideo(
        picture: Bitmap,
        videoDataResult: (MediaResource?, Uri?) -> Unit
    ) {
        // Only one video is made at a time; a running one is dropped
        job?.cancel()
        job = scope.launch {
            // The file is only returned after generation finishes; any exception logs and turns
            // into null.
            val videoFile: File? = try {
                val outPutFile =
                    File(sessionHelper.getCacheFile(), sessionHelper.fileName)
                makeVideoFileFromPicture(picture, outPutFile)
                outPutFile
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("StoriesMaker", "createVideo", e)
                null
            }

            // durationMs takes the configured slide duration, speed the fixed companion value,
            // and the output path becomes a file Uri.
            val videoData = videoFile?.let {
                VideoRecord(
                    durationMs = editorConfig.slideShowSourceVideoDurationMs,
                    speed = videoDuration,
                    fileUri = Uri.fromFile(File(it.absolutePath))
                )
            }
            videoDataResult(videoData, null)
        }
    }

    private suspend fun makeVideoFileFromPicture(
        picture: Bitmap,
        outPutFile: File
    ) = withContext(Dispatchers.Default) {
        val inputSize = mediaSizeResolver.getInputSize()
        val slideshowBuilder = SlideShow.Builder(
            size = inputSize
        ).apply {
            setDestFile(outPutFile)
            setAnimationEnabled(editorConfig.slideShowFromPhotoAnimationEnabled)
            setPicture(
                bitmap = picture,
                durationUs = TimeUtil.millisToMicros(editorConfig.slideShowSourceVideoDurationMs)
            )
        }.build()

        SlideshowMaker.generate(slideshowBuilder)
    }

    companion object {
        /**
         * Shared by every record this class produces.
         */
        private val videoDuration = VideoSpeed.X1.value
    }
}
