/*
 * Runs the editor's video exports and builds the cover preview, both as Deferred results on
 * coroutines. exportVideos turns the task parameters into per-segment export parameters through
 * the segment provider. It then adjusts each segment's resolution and, when the license manager's
 * flag is set, its watermark. launchExport runs the segments one after another on the IO
 * dispatcher. It wraps each outcome in a Result, times each export and publishes a single
 * ExportFinished event with per-video info. requestPreview either reuses the given cover Uri or
 * extracts a frame from the first source video and stores it through the export storage.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.core.net.toUri
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.concurrent.TimeUnit
import unnamed.Corner
import unnamed.DurationExtractor
import unnamed.EditorConfig
import unnamed.ExportResult
import unnamed.ExportProfile
import unnamed.ExportStorage
import unnamed.ImageSegmentProvider
import unnamed.MediaExporter
import unnamed.ProgressModule
import unnamed.VideoFrameExtractor
import unnamed.VideoList
import unnamed.VideoRecord
import unnamed.WatermarkPlacer
import unnamed.WatermarkProvider
import unnamed.addWatermark

internal class EditorExportDataProvider(
    private val context: Context,
    private val sessionHelper: ExportStorage,
    private val durationMs: Long,
    private val exportManager: MediaExporter,
    private val maskRendererFactory: ExportProfile,
    private val editorConfig: EditorConfig,
    private val exportParamsProvider: ImageSegmentProvider,
    private val mediaSizeResolver: FrameSizeProvider
) : ExportDataSource {

    /**
     * Both operations share this scope, and each async block switches to Dispatchers.IO, so the
     * file and media work runs off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * If no slideshow path is given, the source must be a VideoList, or the cast throws while the
     * call itself runs, before any coroutine starts. A slideshow path replaces the source with one
     * record that uses the configured slideshow duration at speed 1.
     */
    override fun exportVideos(params: ExportTaskParams): Deferred<List<Result<ExportedVideo>>> =
        scope.launchExport(
            exportParamsProvider.createSegments(
                effects = params.effects,
                videos = params.singleSlideshowSourcePath?.let { path ->
                    VideoList(
                        videos = listOf(
                            VideoRecord(
                                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                                speed = 1.0F,
                                fileUri = Uri.parse(path)
                            )
                        )
                    )
                } ?: params.exportData.videoData as VideoList,
                musicEffects = params.exportMusicParams.musicEffects,
                videoVolume = params.exportMusicParams.videoVolume
            ).map { videoParams ->
                val modifiedEffects = if (EditorLicenseManager.isTimeBombExpired()) {
                    // Effects of the given type are dropped, and then a watermark is appended in
                    // the bottom-right corner, sized through the frame size provider.
                    val effectsWithoutWatermark = videoParams.effects.removeByType(5)
                    effectsWithoutWatermark.addWatermark(
                        placer = WatermarkPlacer(
                            mediaSizeResolver = mediaSizeResolver,
                            watermarkProvider = WatermarkProvider(context)
                        ),
                        type = Corner.BOTTOM_RIGHT
                    )
                } else {
                    // When the flag is not set, the segment keeps its effects unchanged.
                    videoParams.effects
                }
                // The copy keeps every other export field and changes only the resolution, which
                // goes through the frame size provider's transform, and the effects.
                videoParams.copy(
                    resolution = mediaSizeResolver.transform(videoParams.resolution),
                    effects = modifiedEffects
                )
            },
            durationExtractor = DurationExtractor(requireSingleVideo = true)
        )

    override fun requestPreview(params: ExportTaskParams): Deferred<Result<ExportPreview>> {
        val source = params.exportData.videoData
        return this@EditorExportDataProvider.scope.async(Dispatchers.IO) {
            // An empty cover Uri means a frame must be extracted; any other Uri is used as the
            // cover directly.
            val preview = if (params.coverUri == Uri.EMPTY) {
                // If the source is not a VideoList or has no videos, this is null and the request
                // ends as a failed Result.
                val selectedVideo = (source as? VideoList)
                    ?.videos
                    ?.firstOrNull()

                // For a slideshow, the frame comes from time 0; otherwise the timestamp is the
                // durationMs given to the constructor. If extraction or saving yields null, the
                // preview stays null.
                selectedVideo
                    ?.let { video ->
                        VideoFrameExtractor.extractFrame(
                            context,
                            maskRendererFactory,
                            video.fileUri,
                            params.effects,
                            if (params.singleSlideshowSourcePath != null) 0L else durationMs,
                            params.coverFrameSize
                        )?.let(sessionHelper::saveImage)
                    }
                    ?.let(::ExportPreview)
            } else {
                ExportPreview(imageUri = params.coverUri)
            }

            // A missing preview is reported as a failed Result rather than thrown, so callers
            // always get a Result from await.
            if (preview == null) {
                Result.failure(
                    IllegalStateException("Could not load preview for export!")
                )
            } else {
                Result.success(preview)
            }
        }
    }

    /**
     * Segments are exported one after another in list order, not in parallel.
     */
    private fun CoroutineScope.launchExport(
        list: List<MediaExporter.ExportParams>,
        durationExtractor: DurationExtractor
    ): Deferred<List<Result<ExportedVideo>>> = async(Dispatchers.IO) {
        // Each export is caught on its own, so a failing segment is logged and recorded while
        // later segments still run.
        val results = list.map { params ->
            val startTimeNanos = SystemClock.elapsedRealtimeNanos()
            val result = runCatching {
                val mainVideo = exportManager.export(context, params)
                val width: Int = params.resolution.size.width
                val height: Int = params.resolution.size.height
                val sound: Uri? = params.extraAudioFile
                // The cover file is used only if the interactive preview actually wrote it to
                // disk; otherwise the cover is Uri.EMPTY.
                val interactivePreviewFile = params.interactivePreviewParams?.outputFile
                val exportedInteractivePreviewUri: Uri =
                    if (interactivePreviewFile?.exists() == true) {
                        interactivePreviewFile.toUri()
                    } else {
                        Uri.EMPTY
                    }
                // The duration is read from the exported file itself, not taken from the input
                // parameters.
                val videoDurationMs = durationExtractor.getDuration(context, mainVideo)

                ExportedVideo(
                    fileUri = mainVideo,
                    width = width,
                    height = height,
                    soundTrackUri = sound ?: Uri.EMPTY,
                    interactivePreviewUri = exportedInteractivePreviewUri,
                    durationMs = videoDurationMs
                )
            }.onFailure {
                Log.w("ExportDataProvider", it)
            }
            // This is wall time for the whole export step; for example, a difference of
            // 2,500,000,000 ns becomes 2500 ms.
            val duration =
                TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - startTimeNanos)
            // A failed export reports a video duration of 0.
            val videoDurationMs = result.getOrNull()?.durationMs ?: 0L
            result to ExportResult.ExportFinished.VideoInfo(
                exportTaskDurationMs = duration,
                exportedVideoDurationMs = videoDurationMs,
                size = params.resolution.size,
                effects = params.effects
            )
        }
        // One event covers all segments and is sent even when every export failed; an empty input
        // list sends an event with an empty list.
        ProgressModule.dispatch(
            ExportResult.ExportFinished(results.map { it.second })
        )
        // The results keep the same order as the input segments.
        results.map { it.first }
    }
}
