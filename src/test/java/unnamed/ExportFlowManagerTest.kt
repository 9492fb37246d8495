/*
 * Runs ExportFlowManager with a data source whose results are already complete, a proxy storage
 * that answers only requireFile with the session file, a real SessionManager for drafts, and a
 * step handler that records each item it would publish. runExport observes the state, starts the
 * flow with setListener, and pumps the main looper until a Success or an Error arrives or 10
 * seconds pass. Each test then checks the copied cover, the meta file, the hand-off list and
 * whether the current draft was cleared.
 */
package unnamed

import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.veui.ui.ExportDataSource
import com.fenriro.sdk.veui.ui.ExportMusicParams
import com.fenriro.sdk.veui.ui.ExportPreview
import com.fenriro.sdk.veui.ui.ExportResult
import com.fenriro.sdk.veui.ui.ExportTaskParams
import com.fenriro.sdk.veui.ui.ExportedVideo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.util.Stack

/** The export flow: cover, videos, the files it leaves in exportDir, the publish hand-off, failures. */
@RunWith(RobolectricTestRunner::class)
class ExportFlowManagerTest {

    /**
     * A new temporary folder for each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every item the step handler received; JUnit makes a new test instance per method, so the
     * list starts empty in each test.
     */
    private val published = mutableListOf<ExportedVideo>()

    /**
     * Calling any storage method other than requireFile throws, which fails the run.
     */
    private fun storage(sessionFile: File): ExportStorage =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExportStorage::class.java)) { _, method, _ ->
            if (method.name == "requireFile") sessionFile else throw UnsupportedOperationException(method.name)
        } as ExportStorage

    /**
     * Both lazies throw when read, so a drafts repository that touched recordings or export would
     * fail the test.
     */
    private fun drafts(root: File) = SessionManager(
        root, FileUriConverter(), DraftNameGenerator(),
        lazy { error("no recordings") }, lazy { error("no export") }
    )

    /**
     * Both deferreds are complete from the start, so the flow gets the preview and the videos
     * without waiting.
     */
    private fun source(preview: Result<ExportPreview>, videos: List<Result<ExportedVideo>>) = object : ExportDataSource {
        override fun exportVideos(params: ExportTaskParams): Deferred<List<Result<ExportedVideo>>> =
            CompletableDeferred(videos)

        override fun requestPreview(params: ExportTaskParams): Deferred<Result<ExportPreview>> =
            CompletableDeferred(preview)
    }

    /**
     * The same params serve every run: a 720 by 1280 cover frame and no slideshow source path.
     */
    private val params = ExportTaskParams(
        ExportData(0, Uri.EMPTY), Timeline(Stack(), Stack()), ExportMusicParams(emptyList(), 1f),
        coverFrameSize = Size(720, 1280), singleSlideshowSourcePath = null
    )

    private fun runExport(flow: ExportFlowManager): ExportResult {
        val states = mutableListOf<ExportResult>()
        // observeForever needs no lifecycle, so every state the flow emits is recorded.
        flow.state.observeForever { states += it }
        flow.setListener(params)
        val end = System.currentTimeMillis() + 10_000
        // On timeout the last state is returned even when it is not final, and the caller's check
        // then fails.
        while (states.last() !is ExportResult.Success && states.last() !is ExportResult.Error &&
            System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return states.last()
    }

    /**
     * The export folder goes in as a file Uri; the name helper and the true flag are the same for
     * every run.
     */
    private fun flow(source: ExportDataSource, exportDir: File, drafts: ItemRepository, session: File) = ExportFlowManager(
        source, storage(session), drafts, Uri.fromFile(exportDir), MediaFileNameHelper(), true,
        object : EditorStepHandler {
            override suspend fun handle(item: ExportedVideo) {
                published += item
            }
        }
    )

    @Test
    fun aFinishedExportLeavesCoverAndMetaAndHandsTheVideoOn() {
        val root = folder.newFolder()
        val cover = File(root, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val session = File(root, "session.txt").apply { writeText("{\"musicOnVideo\":[]}") }
        val video = ExportedVideo(Uri.fromFile(File(root, "out.mp4")), 720, 1280, Uri.EMPTY, Uri.EMPTY, 1000)
        val drafts = drafts(root)
        // The draft is read before the export so that its removal can be checked afterward.
        val draft = drafts.currentFlow.value
        val exportDir = File(root, "export")

        val result = runExport(flow(
            source(Result.success(ExportPreview(Uri.fromFile(cover))), listOf(Result.success(video))),
            exportDir, drafts, session
        ))

        // The cast fails the test with a ClassCastException if the flow ended in an Error.
        result as ExportResult.Success
        assertEquals(listOf(video), result.videoList)
        assertEquals(listOf(video), published)
        // Both uris are file uris, so path gives a file on disk.
        val previewFile = File(result.preview.path!!)
        val metaFile = File(result.metaUri.path!!)
        assertEquals(exportDir, previewFile.parentFile)
        assertTrue(previewFile.name.startsWith("export_preview-") && previewFile.name.endsWith(".png"))
        // The two names share the part between prefix and suffix, so export_preview-X.png pairs
        // with export_meta-X.txt.
        assertEquals(previewFile.name.removePrefix("export_preview-").removeSuffix(".png"),
            metaFile.name.removePrefix("export_meta-").removeSuffix(".txt"))
        // The cover's bytes are copied unchanged into the export folder.
        assertTrue(cover.readBytes().contentEquals(previewFile.readBytes()))
        // The meta file is the session file's text, copied verbatim.
        assertEquals(session.readText(), metaFile.readText())
        // the finished draft is cleared
        assertFalse(drafts.itemsFlow.value.any { it.isSameDraft(draft) })
    }

    @Test
    fun aMissingCoverOrAFailedVideoEndsInAnErrorAndPublishesNothing() {
        val root = folder.newFolder()
        val session = File(root, "session.txt").apply { writeText("{}") }
        val cover = File(root, "cover.png").apply { writeBytes(byteArrayOf(1)) }
        val video = ExportedVideo(Uri.fromFile(File(root, "out.mp4")), 720, 1280, Uri.EMPTY, Uri.EMPTY, 1000)
        val drafts = drafts(root)
        val draft = drafts.currentFlow.value

        // The cover fails while the video succeeds; the run still ends in the same generic error.
        val noCover = runExport(flow(
            source(Result.failure(IllegalStateException("no frame")), listOf(Result.success(video))),
            File(root, "export"), drafts, session
        ))
        assertEquals(ExportResult.Error("Export failed!"), noCover)

        // One good video and one failed video; a single failure fails the whole export.
        val failedVideo = runExport(flow(
            source(Result.success(ExportPreview(Uri.fromFile(cover))),
                listOf(Result.success(video), Result.failure(RuntimeException("Error During export")))),
            File(root, "export"), drafts, session
        ))
        assertEquals(ExportResult.Error("Export failed!"), failedVideo)
        // Across both runs nothing is handed on, the draft stays, and no export folder is left
        // behind.
        assertTrue(published.isEmpty())
        assertTrue(drafts.itemsFlow.value.any { it.isSameDraft(draft) })
        assertFalse(File(root, "export").exists())
    }

    @Test
    fun aCoverInAFolderWithASpaceIsCopiedToo() {
        // Uri.fromFile encodes the spaces in both the folder and file names, and path decodes
        // them, so the cover must still be found and copied.
        val root = File(folder.newFolder(), "my drafts").apply { mkdirs() }
        val cover = File(root, "cover one.png").apply { writeBytes(byteArrayOf(4, 5)) }
        val session = File(root, "session.txt").apply { writeText("{}") }
        val video = ExportedVideo(Uri.fromFile(File(root, "out.mp4")), 720, 1280, Uri.EMPTY, Uri.EMPTY, 1000)

        val result = runExport(flow(
            source(Result.success(ExportPreview(Uri.fromFile(cover))), listOf(Result.success(video))),
            File(root, "export"), drafts(root), session
        ))

        result as ExportResult.Success
        assertTrue(cover.readBytes().contentEquals(File(result.preview.path!!).readBytes()))
        assertEquals("{}", File(result.metaUri.path!!).readText())
    }
}
