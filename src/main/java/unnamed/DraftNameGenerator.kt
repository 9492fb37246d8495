/*
 * Names a draft from the timestamp's day and month in the default locale, and adds a counter when
 * existing drafts pass the isSameDay check for that date.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DraftNameGenerator : DraftSummaryFormatter {
    private val dateFormat = SimpleDateFormat("dd-MM", Locale.getDefault())

    override fun format(allDrafts: List<Draft>, timestamp: Long): String {
        val date = Date(timestamp)
        val baseName = dateFormat.format(date)

        val sameDayCount = allDrafts.count { draft ->
            val draftDate = Date(draft.createdAt)
            draftDate.isSameDay(date)
        }

        // With two matching drafts the name is the base name followed by "(3)". With none, it is
        // the bare base name.
        return if (sameDayCount > 0) {
            "$baseName(${sameDayCount + 1})"
        } else {
            baseName
        }
    }
}
