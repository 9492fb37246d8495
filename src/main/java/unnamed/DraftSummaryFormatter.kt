/*
 * Contract for turning drafts and their total duration into one summary string.
 */
package unnamed

interface DraftSummaryFormatter {
    fun format(drafts: List<Draft>, totalDurationMs: Long): String
}
