/*
 * Checks that a media observer reports changes to the device's photos or videos only between
 * register and unregister, and that unregister itself reports once.
 */
package unnamed

import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** While the gallery is open a change in the device's photos or videos is reported; closing it reports once more and stops. */
@RunWith(RobolectricTestRunner::class)
class MediaStoreObserverSourceTest {
    @Test
    fun mediaChangesAreReportedWhileRegistered() {
        val context = RuntimeEnvironment.getApplication()
        var changes = 0
        // The callback only counts calls.
        val source = MediaStoreObserverSource(context, object : ClockSource {
            override fun onMediaChanged() { changes++ }
        })

        source.register()
        context.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        // Change notices are posted to the main looper, so it must be idled before the count
        // moves.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, changes)

        source.unregister()
        // The extra report comes from unregister itself, at once, with no idling.
        assertEquals(2, changes)
        context.contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)
        shadowOf(Looper.getMainLooper()).idle()
        // After unregister, a video change is no longer delivered.
        assertEquals(2, changes)
    }
}
