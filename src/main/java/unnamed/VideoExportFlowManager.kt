/*
 * Runs a video export on a background coroutine and reports its progress through a LiveData of o
 * states. A call to e() cancels any earlier export and first awaits the preview task, posting o.c
 * with the preview Uri. It then awaits the video tasks and merges them with the preview into an
 * ExportResult. On success, createExportResult copies the preview and session file into exportDir;
 * if that works, each exported video goes to publishManager and drafts may be cleaned. Every path
 * ends by calling d(), which cancels the job and posts o.d, while c() puts the state back to o.b.
 */
package unnamed

import android.net.Uri
import android.os.Parcelable
import android.util.Log
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.ve.flow.h
import com.fenriro.sdk.veui.ui.m
import com.fenriro.sdk.veui.ui.o
import com.fenriro.sdk.veui.ui.p
import com.fenriro.sdk.veui.ui.q
import com.fenriro.sdk.veui.ui.r
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class VideoExportFlowManager(
    private val exportDataProvider: m,
    private val editorSessionHelper: ExportStorage,
    private val draftManager: ItemRepository,
    private val exportDir: Uri,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val autoPublish: Boolean,
    private val publishManager: EditorStepHandler,
) : h {

    /**
     * The Default dispatcher keeps the export awaits off the main thread, so LiveData writes from
     * this scope either use postValue or switch to Main.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private var exportJob: Job? = null

    private val resultLiveData = MutableLiveData<o>(o.b)

    private var exporting: Boolean = false

    override fun a(): LiveData<o> = resultLiveData

    override fun b(): Boolean = exporting

    override fun c() {
        resultLiveData.value = o.b
    }

    override fun e(exportTaskParams: p) {
        // Keeps one name per track, in track order; a track that is not a MusicEffect gets the
        // label "Unknown track".
        val tracksNames = exportTaskParams.e().a().map { track ->
            (track as? MusicEffect)?.displayName ?: "Unknown track"
        }

        // Only one export runs at a time: a new call cancels the previous job before launching its
        // own.
        exportJob?.cancel()
        exporting = true
        exportJob = scope.launch {
            val previewTask = exportDataProvider.b(exportTaskParams).await()
            if (previewTask.isFailure) {
                withContext(Dispatchers.Main.immediate) {
                    resultLiveData.value = o.a("Export failed!")
                }
                d()
                return@launch
            }

            val previewData = previewTask.getOrThrow()
            val previewUri = previewData.a()
            resultLiveData.postValue(o.c(previewUri))
            val exportVideoTasks = exportDataProvider.a(exportTaskParams).await()

            val exportResult = combineResults(exportVideoTasks, previewTask).let { result ->
                when (result) {
                    is ExportResult.Success -> {
                        createExportResult(result, TrackNames(tracksNames)).also { exportResult ->
                            if (exportResult is o.e) {
                                // Videos are published only when the files were copied. An o.a
                                // result from createExportResult skips publishing but is still
                                // shown.
                                exportResult.c().forEach { exportedVideo ->
                                    publishManager.handle(exportedVideo)
                                }
                                if (autoPublish) {
                                    // Drafts are cleaned only when autoPublish is on.
                                    DraftCleaner.clean(draftManager)
                                }
                            }
                        }
                    }
                    is ExportResult.Failure -> {
                        Log.w(
                            "ExportFlowManager",
                            "Could not complete export video or preview!",
                            result.exportedTaskException
                        )
                        // Setting the value synchronously on Main lets observers see the failure
                        // before d() posts o.d.
                        withContext(Dispatchers.Main.immediate) {
                            resultLiveData.value = o.a("Export failed!")
                        }
                        d()
                        return@launch
                    }
                }
            }

            withContext(Dispatchers.Main.immediate) {
                resultLiveData.value = exportResult
            }
            d()
        }
    }

    override fun d() {
        exportJob?.cancel()
        exporting = false
        resultLiveData.postValue(o.d)
    }

    /**
     * Any exception, including toFile() on a non-file Uri or a mkdirs or copy error, becomes o.a
     * instead of escaping the coroutine. Both files share one generated name, so "abc" gives
     * export_meta-abc.txt and export_preview-abc.png.
     */
    private fun createExportResult(
        result: ExportResult.Success,
        tracks: Parcelable?,
    ): o {
        return try {
            val exportDirFile = exportDir.toFile().also { dir ->
                if (!dir.exists()) {
                    dir.mkdirs()
                }
            }

            val fileName = mediaFileNameHelper.generateFileName()
            val exportMetaFile = File(exportDirFile, "export_meta-$fileName.txt")
            val exportPreviewFile = File(exportDirFile, "export_preview-$fileName.png")

            val exportedVideoList = result.videoList
            val previewImageFile = copyFileToUri(result.preview.a(), exportPreviewFile)

            // The editor session file is copied beside the export as the meta text file.
            val exportedSession = editorSessionHelper.requireFile()
            val exportedSessionFileUri = Uri.fromFile(exportedSession)

            val exportSessionFileUri = copyFileToUri(exportedSessionFileUri, exportMetaFile)

            o.e(
                "Export finished successfully!",
                exportedVideoList,
                previewImageFile,
                exportSessionFileUri,
                tracks,
            )
        } catch (exception: Exception) {
            o.a("Could not complete exporting!")
        }
    }

    /**
     * Treats the source Uri's decoded path as a local file path and replaces any existing target.
     * A Uri with no path yields Uri.EMPTY without copying anything.
     */
    private fun copyFileToUri(from: Uri, toFile: File): Uri {
        val path = from.path
        return if (path != null) {
            val fromFile = File(path)
            fromFile.copyTo(toFile, overwrite = true)
            Uri.fromFile(toFile)
        } else {
            Uri.EMPTY
        }
    }

    /**
     * Success needs every video and the preview to succeed, and an empty video list counts as all
     * succeeded. On failure the first video exception wins, then the preview's, so videos [ok,
     * fail E1, fail E2] give Failure(E1).
     */
    private fun combineResults(
        videos: List<Result<r>>,
        previewResult: Result<q>,
    ): ExportResult {
        val allVideosSuccess = videos.all(Result<r>::isSuccess)

        return if (allVideosSuccess && previewResult.isSuccess) {
            ExportResult.Success(
                videoList = videos.map(Result<r>::getOrThrow),
                preview = previewResult.getOrThrow()
            )
        } else {
            val exception = videos.mapNotNull(Result<r>::exceptionOrNull)
                .firstOrNull()
                ?: previewResult.exceptionOrNull()
                ?: IllegalStateException("No exception in export video and preview tasks!")

            ExportResult.Failure(exception)
        }
    }

    sealed class ExportResult {
        data class Failure(val exportedTaskException: Throwable?) : ExportResult()

        data class Success(
            val videoList: List<r>,
            val preview: q,
        ) : ExportResult()
    }
}
