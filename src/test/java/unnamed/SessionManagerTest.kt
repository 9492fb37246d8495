/*
 * Tests the drafts store, which keeps its draft list and current draft in sessions.json under the
 * root and publishes them through itemsFlow and currentFlow. A fake MediaStorage reports
 * recordings for each draft directory and reads the manager only when it is called, so it always
 * answers for the draft that is current at that moment. A restart means building a new
 * SessionManager on the same root. The tests cover keeping drafts that have recordings across a
 * restart, dropping empty drafts, recovering from a corrupt file, and copying a draft.
 */
package unnamed

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.Proxy
import java.util.Stack

/** The drafts store: sessions.json written on every change and read back on start. */
@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** The recordings each draft directory holds, as the camera's storage reports them. */
    private class Recordings(private val manager: () -> SessionManager) : MediaStorage {
        // Keyed by absolute directory path; a directory with no entry reports no recordings.
        val byDir = mutableMapOf<String, List<MediaResource>>()

        // The stack holds one camera session carrying the recordings of whichever draft is current
        // when it is asked.
        override fun getSessionStack(): Stack<EditorSessionState> = Stack<EditorSessionState>().apply {
            val dir = manager().currentFlow.value.dir.absolutePath
            push(EditorSessionState(EditorMode2.CAMERA, byDir[dir].orEmpty(), null))
        }

        override fun getLastSessionUri(): Uri? = null
        // peek reads that single entry without removing it from the fresh stack.
        override fun getCurrentCameraSession() = getSessionStack().peek()
        override fun getCameraDirectory(): File = manager().currentFlow.value.dir
        override fun isSpaceAvailableForDuration(duration: Long, fps: Float) = true
    }

    private lateinit var manager: SessionManager
    /**
     * The lambda puts off reading manager until a call, since the field is assigned only once
     * start runs.
     */
    private val recordings = Recordings { manager }

    /**
     * Each call builds a new manager on root and replaces the field, which is how the tests
     * simulate a restart; the export storage throws if it is ever touched.
     */
    private fun start(root: File) = SessionManager(
        root, FileUriConverter(), DraftNameGenerator(), lazy { recordings }, lazy { error("no export") }
    ).also { manager = it }

    private fun newDraft(): Draft {
        // The two-millisecond pause keeps the next draft's createdAt distinct from those of
        // existing drafts.
        Thread.sleep(2)
        return manager.current
    }

    @Test
    fun draftsAndTheCurrentOneSurviveARestart() {
        val root = folder.newFolder()
        start(root)
        val first = manager.currentFlow.value
        assertEquals(listOf(first), manager.itemsFlow.value)
        // The file is already written once the manager starts, before any change.
        assertTrue(File(root, "sessions/sessions.json").length() > 0)

        // The first draft has a recording, so switching away keeps it and gives it its video as preview.
        val video = VideoRecord(3000, 1f, Uri.fromFile(File(first.dir, "clip.mp4")))
        // Registers a recording for the first draft's directory before switching away from it.
        recordings.byDir[first.dir.absolutePath] = listOf(video)
        val second = newDraft()
        manager.insert(second)
        assertEquals(second.createdAt, manager.currentFlow.value.createdAt)
        assertEquals(video.fileUri, manager.itemsFlow.value.first { it.isSameDraft(first) }.preview)

        start(root)
        // After the restart, the order first then second, the current draft and the preview are
        // all read back from sessions.json.
        assertEquals(listOf(first.createdAt, second.createdAt), manager.itemsFlow.value.map { it.createdAt })
        assertEquals(second.createdAt, manager.currentFlow.value.createdAt)
        assertEquals(video.fileUri, manager.itemsFlow.value.first().preview)
    }

    @Test
    fun emptyDraftsAreDroppedAndTheListIsNeverEmpty() {
        val root = folder.newFolder()
        start(root)
        val empty = manager.currentFlow.value
        val next = newDraft()
        manager.insert(next)
        // The empty first draft was dropped when next replaced it, so only next remains.
        assertEquals(listOf(next.createdAt), manager.itemsFlow.value.map { it.createdAt })

        Thread.sleep(2) // drafts are told apart by their creation millisecond
        // Deleting the only draft leaves a fresh draft that is neither of the earlier ones, and
        // that draft becomes current.
        manager.delete(manager.currentFlow.value)
        val left = manager.itemsFlow.value.single()
        assertFalse(left.isSameDraft(next) || left.isSameDraft(empty))
        assertEquals(left, manager.currentFlow.value)

        // An unreadable sessions file starts over with one fresh draft.
        File(root, "sessions/sessions.json").writeText("{not json")
        // Restarting on the corrupted file must still leave exactly one draft.
        start(root)
        assertEquals(1, manager.itemsFlow.value.size)
    }

    @Test
    fun aDraftWithoutRecordingsIsCopiedWhileTheCurrentOneStays() {
        val root = folder.newFolder()
        val stackFile = File(root, "stack.json").apply { writeText("{}") }
        // The proxy answers only requireFile, returning stack.json holding an empty object; every
        // other method throws, so the test fails if copy needs more of the export storage.
        val editor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExportStorage::class.java)) { _, method, _ ->
            if (method.name == "requireFile") stackFile else throw UnsupportedOperationException(method.name)
        } as ExportStorage
        manager = SessionManager(root, FileUriConverter(), DraftNameGenerator(), lazy { recordings }, lazy { editor })
        val current = manager.currentFlow.value
        // The current draft has a recording, while the draft about to be copied has none.
        recordings.byDir[current.dir.absolutePath] = listOf(VideoRecord(3000, 1f, Uri.fromFile(File(current.dir, "clip.mp4"))))
        // mkdirs gives the draft to copy a directory on disk.
        val empty = newDraft().also { it.dir.mkdirs() }

        Thread.sleep(2)
        // copy adds a new draft to the list, but currentFlow stays on the draft that was current.
        val copy = manager.copy(empty)

        assertTrue(manager.itemsFlow.value.any { it.isSameDraft(copy) })
        assertEquals(current.createdAt, manager.currentFlow.value.createdAt)
    }
}
