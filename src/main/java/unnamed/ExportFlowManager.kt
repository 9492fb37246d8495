/*
 * Runs a video export on a background coroutine and reports progress through a LiveData of
 * ExportResult states. setListener awaits the preview task first and then the video tasks. It merges both
 * results into an ExportResult. On success it copies the preview and session file into exportDir,
 * hands each video to publishManager, and can clear the draft. Starting again or calling stop()
 * cancels the running job, so only one export runs.
 */
package unnamed

import android.net.Uri
import android.util.Log
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.ve.flow.EditorFlow
import com.fenriro.sdk.veui.ui.ExportDataSource
import com.fenriro.sdk.veui.ui.ExportPreview
import com.fenriro.sdk.veui.ui.ExportResult as ExportState
import com.fenriro.sdk.veui.ui.ExportTaskParams
import com.fenriro.sdk.veui.ui.ExportedVideo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExportFlowManager(
	private val exportDataProvider: ExportDataSource,
	private val editorSessionHelper: ExportStorage,
	private val draftManager: ItemRepository,
	private val exportDir: Uri,
	private val mediaFileNameHelper: MediaFileNameHelper,
	private val clearDraftOnFinish: Boolean,
	private val publishManager: EditorStepHandler
) : EditorFlow {
	
	private val exportState = MutableLiveData<ExportState>(ExportState.Idle)
	@Volatile
	private var exporting: Boolean = false
	/**
	 * Work runs on Dispatchers.Default, so LiveData writes from it use postValue or switch to
	 * Main.immediate.
	 */
	private val coroutineScope = CoroutineScope(
		Dispatchers.Default)
	private var exportJob: Job? = null
	
	override val state: LiveData<ExportState> = exportState
	override val isEnabled: Boolean get() = exporting
	
	/**
	 * Uses setValue, so callers must be on the main thread.
	 */
	override fun start() {
		exportState.value = ExportState.Idle
	}
	override fun stop() {
		exportJob?.cancel()
		exportState.postValue(ExportState.Completed)
	}
	
	override fun setListener(exportParams: ExportTaskParams?) {
		exportParams ?: return
		exportJob?.cancel()
		exporting = true
		exportJob = coroutineScope.launch {
			val previewTask = exportDataProvider.requestPreview(exportParams).await()
			if (previewTask.isFailure) {
				exportState.postValue(ExportState.Error("Export failed!"))
				exportJob?.cancel()
				return@launch
			}
			val exportPreview = previewTask.getOrThrow()
			exportState.postValue(ExportState.Progress(exportPreview.imageUri))
			
			val exportVideoResult = exportDataProvider.exportVideos(exportParams).await()
			
			// previewTask is passed again so that a failure in either the videos or the preview
			// yields one Failure.
			when (val result = buildExportResult(exportVideoResult, previewTask)) {
				is ExportResult.Failure -> {
					Log.w("ExportFlowManager", "Could not complete export video or preview!", result.exportedTaskException)
					withContext(Dispatchers.Main.immediate) {
						exportState.value = ExportState.Error("Export failed!")
					}
				}
				is ExportResult.Success -> {
					val uiState = createExportState(result)
					// Videos are published and the draft cleared only for the Success state; an
					// Error state from createExportState skips both.
					if (uiState is ExportState.Success) {
						for (video in uiState.videoList) {
							publishManager.handle(video)
						}
						// Clean draft workspace: a new draft is added first, so the cleared draft's
						// place as the current one falls to it (the last draft) and not to a saved one
						if (clearDraftOnFinish) {
							draftManager.current
							draftManager.delete()
						}
					}
					withContext(Dispatchers.Main.immediate) {
						exportState.value = uiState
					}
				}
			}
		}
		val job = exportJob
		job?.invokeOnCompletion { if (exportJob === job) exporting = false }
	}
	private fun buildExportResult(
		exportVideos: List<Result<ExportedVideo>>,
		exportPreviewTask: Result<ExportPreview>
	): ExportResult =
		if (exportVideos.all { it.isSuccess } && exportPreviewTask.isSuccess) {
			ExportResult.Success(
				videoList = exportVideos.map { it.getOrThrow() },
				preview = exportPreviewTask.getOrThrow())
		} else {
			// Takes the first failed video's exception, else the preview's, else a new
			// IllegalStateException, so Failure always carries a throwable.
			val firstException = (exportVideos.asSequence().mapNotNull { it.exceptionOrNull() }
				.firstOrNull() ?: exportPreviewTask.exceptionOrNull() ?: IllegalStateException("No exception in export video and preview tasks!"))
			ExportResult.Failure(firstException)
		}
	private fun createExportState(successResult: ExportResult.Success): ExportState {
		Log.d("ExportFlowManager", "Export video and preview finished successfully")

		val (videoList, preview) = successResult

		return try {
			// toFile throws for non-file URIs; the catch below turns that and any copy error into
			// an Error state.
			val file = exportDir.toFile()
			if (!file.exists()) {
				file.mkdirs()
			}

			// Both names share one id, so an export's files pair up, e.g. export_preview-X.png
			// with export_meta-X.txt.
			val fileName = mediaFileNameHelper.generateName()

			val exportedEditorSessionFile = File(file, "export_meta-$fileName.txt")

			val previewFile = File(file, "export_preview-$fileName.png")
			val previewUri = preview.imageUri.copyToFile(previewFile)

			val exportedMetaUri = Uri.fromFile(editorSessionHelper.requireFile())
			val exportedMetaFileUri = exportedMetaUri.copyToFile(exportedEditorSessionFile)

			ExportState.Success(
				"Export finished successfully!",
				videoList,
				previewUri,
				exportedMetaFileUri
			)
		} catch (e: Exception) {
			Log.w("FExportFlowManager", e)
			ExportState.Error("Could not complete exporting!")
		}
	}
	/**
	 * Copies the file at this URI's path over the target and returns the copy's file URI; a URI
	 * with no path yields Uri.EMPTY.
	 */
	private fun Uri.copyToFile(exportedSessionFile: File): Uri {
		return path
			?.let(::File)
			?.copyTo(exportedSessionFile, overwrite = true)
			?.let(Uri::fromFile)
			?: Uri.EMPTY
	}
	
	sealed class ExportResult {
		data class Success(val videoList: List<ExportedVideo>, val preview: ExportPreview) : ExportResult()
		data class Failure(val exportedTaskException: Throwable?) : ExportResult()
	}
}
