/*
 * Checks that FileCacheManager copies a picked file into a named folder under the app's files
 * directory, refuses names that would leave that folder, and can empty the folder again. Source
 * files are written into the cache directory and passed as file URIs, and the FrameSizeProvider is
 * a fixed stub.
 */
package unnamed

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.FrameSizeProvider
import com.fenriro.sdk.core.ResolutionPreset
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Picked media are copied byte for byte into the app's own folders, never outside them. */
@RunWith(RobolectricTestRunner::class)
class FileCacheManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val frameSizes = object : FrameSizeProvider {
        override fun transform(preset: ResolutionPreset) = preset
        override fun getPreviewSize() = Size(100, 100)
        override fun getVideoSize() = Size(1, 1)
        override fun getInputSize() = Size(1, 1)
        override fun getOutputSize() = Size(1, 1)
        override fun getSurfaceSize() = Size(1, 1)
    }
    private val cache = FileCacheManager(context, frameSizes)

    private fun source(name: String) = File(context.cacheDir, name)

    @Test
    fun filesAreCopiedInsideTheFolderOnlyAndTheFolderCanBeCleared() {
        val audio = source("a.m4a").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val copy = cache.copyToFile("tracks", Uri.fromFile(audio), "a.m4a")
        assertArrayEquals(byteArrayOf(1, 2, 3), File(copy.path!!).readBytes())
        assertEquals(File(copy.path!!), cache.findFile("tracks", "a.m4a"))

        // A name containing ../ would resolve outside tracks, so the copy is refused with
        // Uri.EMPTY. saveAsJpeg refuses a null name the same way.
        assertEquals(Uri.EMPTY, cache.copyToFile("tracks", Uri.fromFile(audio), "../escaped.m4a"))
        assertEquals(Uri.EMPTY, cache.saveAsJpeg("tracks", Uri.fromFile(audio), null))

        cache.clearDirectory("tracks")
        // list() is non-null here, so clearing removes the folder's files but keeps the folder
        // itself.
        assertTrue(File(context.filesDir, "tracks").list()!!.isEmpty())
    }

    @Test
    fun aPictureThatIsGoneComesBackUnchanged() {
        val gone = Uri.fromFile(source("gone.png"))
        // When the source cannot be read, saveAsJpeg returns the given URI rather than Uri.EMPTY.
        assertEquals(gone, cache.saveAsJpeg("bg_sources", gone, "gone.png"))
    }
}
