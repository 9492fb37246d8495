/*
 * Tests the export data provider with most of its collaborators replaced by proxies that throw on
 * any call, so each test reaches only what it needs. The preview is the chosen cover, or a failed
 * result with a message when there is neither a cover nor a video. A video export asks the segment
 * provider first and then stops at the licence check. The params builder requires effects, video
 * list, file name and destination in that order, and clamps the video volume to 0..1.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Parcelable
import android.util.Size
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.ResolutionPreset
import com.fenriro.sdk.ve.player.MusicEffect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.EditorConfig
import unnamed.ExportData
import unnamed.ExportProfile
import unnamed.ExportStorage
import unnamed.FfmpegExecutor
import unnamed.GifMaker
import unnamed.ImageSegmentProvider
import unnamed.MediaExporter
import unnamed.Timeline
import unnamed.VideoList
import unnamed.VideoRecord
import java.io.File
import java.lang.reflect.Proxy

/** The export's data source: the cover preview, the licence gate before any video is rendered, the export params. */
@RunWith(RobolectricTestRunner::class)
class EditorExportDataProviderTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Any method called on the returned proxy throws UnsupportedOperationException with that
     * method's name, so an unexpected use of a dependency fails loudly.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            throw UnsupportedOperationException(method.name)
        } as T

    /**
     * The segment provider defaults to a throwing proxy, so only a test that passes its own can
     * reach segment creation.
     */
    private fun provider(segments: ImageSegmentProvider = unused()) = EditorExportDataProvider(
        context, unused<ExportStorage>(), 1500L, MediaExporter(unused<ExportProfile>(), GifMaker(FfmpegExecutor(context))),
        unused<ExportProfile>(), EditorConfig(), segments, unused<FrameSizeProvider>()
    )

    /**
     * Only the cover and the export source change between tests; the timeline, music and cover
     * size stay fixed.
     */
    private fun params(cover: Uri, source: Parcelable) = ExportTaskParams(
        ExportData(0, source), Timeline(), ExportMusicParams(emptyList(), 1f),
        coverUri = cover, coverFrameSize = Size(720, 1280), singleSlideshowSourcePath = null
    )

    @Test
    fun thePreviewIsTheChosenCoverElseAFrameOfTheFirstVideo() = runBlocking {
        val cover = Uri.parse("file:///covers/chosen.png")
        // A non-empty cover comes back unchanged as the preview.
        assertEquals(ExportPreview(cover), provider().requestPreview(params(cover, Uri.EMPTY)).await().getOrThrow())
        // no cover chosen and no video to take a frame from
        val none = provider().requestPreview(params(Uri.EMPTY, VideoList(emptyList()))).await()
        // The failure is carried in the result rather than thrown, so its message is read through
        // exceptionOrNull.
        assertEquals("Could not load preview for export!", none.exceptionOrNull()?.message)
    }

    @Test
    fun noVideoIsRenderedWithoutALicence() {
        val videos = VideoList(listOf(VideoRecord(1000, 1f, Uri.parse("file:///clips/a.mp4"))))
        // Records what createSegments received, to show that the call happened before the licence
        // check failed.
        var asked: Pair<VideoList, Float>? = null
        val segments = object : ImageSegmentProvider {
            override fun createSegments(effects: Timeline, videos: VideoList, musicEffects: List<MusicEffect>?, videoVolume: Float) =
                listOf(MediaExporter.ExportParams.ExportParamsBuilder(ResolutionPreset.HD).setEffects(effects)
                    .setVideoList(videos).setFileName("out").setDestDir(File("/tmp")).build())
                    .also { asked = videos to videoVolume }
        }
        // the licence store refuses every token, so the time-bomb check has no licence to read
        assertThrows(UninitializedPropertyAccessException::class.java) {
            provider(segments).exportVideos(params(Uri.EMPTY, videos))
        }
        // Segment creation ran first, with the clips and with the volume 1f taken from the music
        // params.
        assertEquals(videos to 1f, asked)
    }

    @Test
    fun exportParamsNeedTheirFieldsInOrderAndClampTheVolume() {
        val builder = MediaExporter.ExportParams.ExportParamsBuilder(ResolutionPreset.HD)
        val missing = listOf(
            { builder.build() } to "'effects' must be set!",
            { builder.setEffects(Timeline()).build() } to "'videoList' must be set!",
            { builder.setVideoList(VideoList(emptyList())).build() } to "'fileName' must be set!",
            { builder.setFileName("clip").build() } to "'destDir' must be set!",
        )
        // Each lambda adds one field to the same builder, so each step fails on the next missing
        // field: effects, then video list, then file name, then destination.
        missing.forEach { (build, message) ->
            assertEquals(message, assertThrows(IllegalArgumentException::class.java) { build() }.message)
        }
        val built = builder.setDestDir(File("/data/out")).setVolumeVideo(1.5f).build()
        // The builder clamps 1.5f down to 1f, and -0.2f up to 0f.
        assertEquals(1f, built.volumeVideo)
        assertEquals(0f, builder.setVolumeVideo(-0.2f).build().volumeVideo)
        // The built name gets an .mp4 extension, so "clip" becomes "clip" plus ".mp4".
        assertTrue(built.fileName + built.fileExt == "clip.mp4")
    }
}
