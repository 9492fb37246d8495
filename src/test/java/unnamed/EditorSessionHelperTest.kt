/*
 * Builds an EditorSessionHelper over a SessionManager rooted in a temporary folder and checks both
 * ends of a session. A recording passed to prepare is copied into the helper's directory,
 * exportItems writes trimmer ranges, and loadSession reads back the mode, track and ranges. The
 * second test shows that a clip whose file is missing leaves no session and no trimmer entry. It
 * also shows that release keeps the trimmer and camera track but drops the colour. The media
 * framework is faked with Robolectric's metadata retriever, and the frame-size provider with a
 * dynamic proxy.
 */
package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.Rotation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.lang.reflect.Proxy
import java.util.UUID

/** The export side of a draft's session: recordings copied in, trimmer ranges saved and restored. */
@RunWith(RobolectricTestRunner::class)
class EditorSessionHelperTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * A dynamic proxy that answers every call on FrameSizeProvider with 720 x 1280, whatever the
     * method. Only calls that expect a Size can use it.
     */
    private val frameSizes = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FrameSizeProvider::class.java)) { _, _, _ ->
        Size(720, 1280)
    } as FrameSizeProvider

    private val track = TrackData(UUID.randomUUID(), "song", Uri.parse("file:///song.mp3"))

    /**
     * Its LiveData already holds track, which loadSession is expected to give back.
     */
    private val audio = object : AudioTrack {
        override val trackLiveData: LiveData<TrackData> = MutableLiveData(track)
        override fun setTrack(track: TrackData?) = Unit
        override fun setActiveTrack(track: TrackData?) = Unit
    }

    /**
     * The two lazies throw if read, so a test that reaches recordings or export through the
     * session manager fails at once. Each call makes a new temporary folder and a fresh helper.
     */
    private fun helper(): EditorSessionHelper {
        val drafts = SessionManager(folder.newFolder(), FileUriConverter(), DraftNameGenerator(),
            lazy { error("no recordings") }, lazy { error("no export") })
        return EditorSessionHelper(
            FileUriConverter(), drafts, MediaFileNameHelper(), BitmapStore(drafts), frameSizes,
            FileCacheManager(context, frameSizes), context, lazy { audio }
        )
    }

    @Test
    fun recordingsAreCopiedInAndTrimmedRangesRestored() {
        val helper = helper()
        // 16 bytes, 0 to 15, so the copy can be compared byte for byte.
        val recorded = File(folder.root, "rec.mp4").apply { writeBytes(ByteArray(16) { it.toByte() }) }
        val record = helper.prepare(VideoRecord(3000, 1f, Uri.fromFile(recorded)))
        val copy = File(record.fileUri.path!!)
        assertEquals(helper.directory, copy.parentFile)
        assertTrue(recorded.readBytes().contentEquals(copy.readBytes()))

        // Metadata is registered for the copy's Uri, not the original's, because the range points
        // at the copy. The copy reads as video lasting 3000 ms.
        val source = DataSource.toDataSource(context, record.fileUri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        helper.exportItems(listOf(VideoRange(record, 500, 2500, Rotation.ROTATION_90)), false)

        val restored = helper.loadSession()
        assertNotNull(restored)
        assertEquals(EditorMode2.TRIMMER, restored!!.mode)
        assertEquals(track, restored.track)
        val range = restored.resources.single() as VideoRange
        // The trimmer range 500 to 2500 ms of a 3000 ms record comes back unchanged, with its
        // rotation kept in settings.
        assertEquals(listOf(500L, 2500L, 3000L), listOf(range.startMs, range.endMs, range.record.durationMs))
        assertEquals(Rotation.ROTATION_90, range.settings)
    }

    @Test
    fun unreadableClipsAreDroppedAndReleaseKeepsOnlyTrimmerAndCameraTrack() {
        val helper = helper()
        // No file is written at this path, so the clip cannot be read. Exporting it leaves neither
        // a loadable session nor a trimmer entry.
        val missing = VideoRecord(1000, 1f, Uri.fromFile(File(folder.root, "gone.mp4")))
        helper.exportItems(listOf(VideoRange(missing, 0, 1000)), false)
        assertNull(helper.loadSession())
        assertNull(FileSessionStore.getTrimmer(helper.requireFile()))

        val cameraTrack = CameraTrackParams(UUID.randomUUID(), Uri.parse("file:///song.mp3"), "song")
        // Exported again before the camera track and colour are written to the same session file.
        // Release then keeps the trimmer entry and camera track and removes the colour.
        helper.exportItems(listOf(VideoRange(missing, 0, 1000)), false)
        FileSessionStore.setCameraTrack(helper.requireFile(), cameraTrack)
        FileSessionStore.setColorOnVideo(helper.requireFile(), ColorParams("warm"))
        helper.release()
        assertNotNull(FileSessionStore.getTrimmer(helper.requireFile()))
        assertEquals(cameraTrack, FileSessionStore.getCameraTrack(helper.requireFile()))
        assertNull(FileSessionStore.getColorOnVideo(helper.requireFile()))
    }
}
