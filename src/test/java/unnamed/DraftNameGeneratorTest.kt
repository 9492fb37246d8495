/*
 * Checks the names DraftNameGenerator gives a new draft, based on the existing drafts and the
 * creation time, using fixed times parsed from text.
 */
package unnamed

import android.net.Uri
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drafts are named by day and month; later drafts of the same day get a running number. */
@RunWith(RobolectricTestRunner::class)
class DraftNameGeneratorTest {
    /**
     * Day, month, year, hours and minutes, in Locale.US. Times are parsed in the JVM's default
     * time zone.
     */
    private val format = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
    private fun at(text: String) = format.parse(text)!!.time
    /**
     * Each draft gets a folder named after its time, so drafts made at different times never share
     * a path.
     */
    private fun draft(time: Long) = Draft("d", time, Uri.EMPTY, File("/tmp/$time"), null)

    @Test
    fun sameDayDraftsAreNumberedOthersAreNot() {
        val generator = DraftNameGenerator()
        assertEquals("05-03", generator.format(emptyList(), at("05-03-2026 10:00")))
        val drafts = listOf(draft(at("05-03-2026 08:00")), draft(at("05-03-2026 09:00")), draft(at("04-03-2026 09:00")))
        // Two of the three drafts fall on 05-03, so a draft made that day is the third and gets
        // (3). The 04-03 draft is not counted. On 06-03 no draft matches, so the name stays plain.
        assertEquals("05-03(3)", generator.format(drafts, at("05-03-2026 10:00")))
        assertEquals("06-03", generator.format(drafts, at("06-03-2026 10:00")))
    }
}
