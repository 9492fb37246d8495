/*
 * Tests that ExportResultHandler.doAction hands an export outcome back to the activity that
 * started the flow, and that it finishes that activity in both cases. A Robolectric activity gets
 * either a Success carrying one exported video or null. The activity's shadow then exposes the
 * result code and intent that doAction set.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.veui.ui.ExportResult
import com.fenriro.sdk.veui.ui.ExportedVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A finished export goes back to the caller under EXTRA_EXPORTED_SUCCESS; no result just closes the flow. */
@RunWith(RobolectricTestRunner::class)
class ExportResultHandlerTest {
    /**
     * setup() drives the activity through create, start and resume, so doAction acts on a live
     * activity that is not yet finishing.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun successIsReturnedToTheCallerAndTheFlowCloses() {
        val activity = activity()
        val video = ExportedVideo(Uri.parse("file:///data/v.mp4"), 720, 1280, Uri.EMPTY, Uri.EMPTY, 15000)
        val success = ExportResult.Success(
            "Export finished successfully!", listOf(video),
            Uri.parse("file:///data/export_preview-1.png"), Uri.parse("file:///data/export_meta-1.txt"))

        ExportResultHandler().doAction(activity, success)

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val returned = shadow.resultIntent.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS")!!
        // The duration passed as the last ExportedVideo argument and the meta URI must come back
        // unchanged from the result intent.
        assertEquals(15000L, returned.videoList[0].durationMs)
        assertEquals("file:///data/export_meta-1.txt", returned.metaUri.toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noResultFinishesCancelled() {
        val activity = activity()
        ExportResultHandler().doAction(activity, null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
