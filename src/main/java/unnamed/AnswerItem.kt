/*
 * One answer row of the quiz editor: its id, its text, whether the row counts as blank (a default
 * or emptied row, whose text is shown only as a hint) and whether it is flagged as the right
 * answer. Rows are changed in place as the user types and selects. Written for the build from its
 * callers (AnswerListAdapter, QuizView).
 */
package unnamed

internal class AnswerItem(
    val id: Long,
    private var text: String,
    isDefault: Boolean = false,
    selected: Boolean = false
) {
    private var blank: Boolean = isDefault
    private var flagged: Boolean = selected

    fun getText(): String = text

    fun setText(value: String) {
        text = value
    }

    fun isBlank(): Boolean = blank

    fun setBlank(value: Boolean) {
        blank = value
    }

    fun isFlagged(): Boolean = flagged

    fun setFlagged(value: Boolean) {
        flagged = value
    }
}
