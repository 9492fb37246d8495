/*
 * Checks FileSessionStore, which keeps a draft's pieces as keys of one JSON object in a session
 * file. The six setters run one after another on the same file, and later clearing calls each drop
 * a single key while the rest stay readable. A file that does not parse reads as empty and is
 * replaced by the next write.
 */
package unnamed

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.UUID

/** A draft's session file: each setter keeps the others' keys, and the getters read them back. */
@RunWith(RobolectricTestRunner::class)
class FileSessionStoreTest {

    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so session
     * files do not carry over between tests.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aSessionIsSavedPieceByPieceAndRestored() {
        val file = File(folder.root, "session.txt")
        val trimmer = EditorSessionData(listOf(
            EditorSessionData.SessionRange(Uri.parse("file:///a.mp4"), 100, 2100, Rotation.ROTATION_90),
            EditorSessionData.SessionRange(Uri.parse("file:///b.mp4"), 0, 1500, Rotation.ROTATION_0),
        ))
        val music = SerializableMusicEffectParams(
            ParcelUuid(UUID.randomUUID()), Uri.parse("file:///song.mp3"), Uri.parse("file:///song.mp3"), "aecho=0.8:0.9:1000:0.3",
            4000, 500, 1000, 0.5f, 0, "song", 180000, TrackType.TRACK, 4000
        )
        val timed = SerializableTimedEffectParams("RapidEffect", 2000, 1000, 3, "")
        val track = CameraTrackParams(UUID.randomUUID(), Uri.parse("file:///song.mp3"), "song")

        FileSessionStore.setTrimmer(file, trimmer)
        FileSessionStore.setMusicEffects(file, listOf(music))
        FileSessionStore.setTimedEffects(file, listOf(timed))
        FileSessionStore.setCameraTrack(file, track)
        FileSessionStore.setLinkOnVideo(file, ExportFragmentKey("https://example.org/x"))
        FileSessionStore.setColorOnVideo(file, ColorParams("warm"))

        assertEquals(trimmer, FileSessionStore.getTrimmer(file))
        // Music and timed effects are written by separate setters, but getEffects returns them as
        // one list with the music entries first.
        assertEquals(listOf(music, timed), FileSessionStore.getEffects(file))
        assertEquals(track, FileSessionStore.getCameraTrack(file))
        assertEquals(ExportFragmentKey("https://example.org/x"), FileSessionStore.getLinkOnVideo(file))
        assertEquals(ColorParams("warm"), FileSessionStore.getColorOnVideo(file))
        // the music track's source is what the publish screen reads from the exported meta file
        assertEquals("file:///song.mp3",
            JSONObject(file.readText()).getJSONArray("musicOnVideo").getJSONObject(0).getString("source_uri"))

        // removeTrimmer and passing null to the other setters drop just those keys. The colour
        // written earlier stays.
        FileSessionStore.removeTrimmer(file)
        FileSessionStore.setCameraTrack(file, null)
        FileSessionStore.setLinkOnVideo(file, null)
        assertNull(FileSessionStore.getTrimmer(file))
        assertNull(FileSessionStore.getCameraTrack(file))
        assertNull(FileSessionStore.getLinkOnVideo(file))
        assertEquals(ColorParams("warm"), FileSessionStore.getColorOnVideo(file))
    }

    @Test
    fun anUnreadableSessionReadsAsEmptyAndIsRewrittenByTheNextSetter() {
        val file = File(folder.root, "session.txt").apply { writeText("{broken") }
        // An unparseable file gives an empty effect list and a null trimmer instead of an
        // exception.
        assertTrue(FileSessionStore.getEffects(file).isEmpty())
        assertNull(FileSessionStore.getTrimmer(file))

        val range = EditorSessionData.SessionRange(Uri.parse("file:///a.mp4"), 0, 1000, Rotation.ROTATION_0)
        // The setter replaces the broken text with a valid object rather than failing to merge
        // into it.
        FileSessionStore.setTrimmer(file, EditorSessionData(listOf(range)))
        assertEquals(EditorSessionData(listOf(range)), FileSessionStore.getTrimmer(file))
    }
}
