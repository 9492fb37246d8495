/*
 * Supplies the fixed filter description string "vibrato=f=12" for an AudioFilter.
 */
package unnamed

internal class VibratoFilter : AudioFilter() {
    override fun getFilterDescription(): String {
        return "vibrato=f=12"
    }
}
