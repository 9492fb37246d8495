/*
 * Backs an editable list of poll answers in a RecyclerView, where each row holds a text field, a
 * selection toggle and a delete/add icon. Typing in a row goes through AnswerTextWatcher, which
 * writes the text into the row's AnswerItem and updates its blank and flagged state. Structural
 * changes such as adding, deleting or dropping blank rows go through submitList, and each applied
 * list fires onListChanged. Selection changes flags on the items in place, so the rows are rebound
 * directly instead of being diffed.
 */
package unnamed

import android.graphics.PorterDuff
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.ui.LineLimitTextWatcher

/**
 * Diffing is done by AnswerItemDiffCallback, and the three callbacks report typing, selection and
 * list changes to the owner.
 */
internal class AnswerListAdapter(
    private val maxAnswers: Int,
    private val onInputStarted: () -> Unit,
    private val onSelectItem: () -> Unit,
    private val onListChanged: () -> Unit,
) : ListAdapter<AnswerItem, BaseViewHolder<AnswerItem>>(AnswerItemDiffCallback.create()) {

    override fun onCurrentListChanged(previousList: MutableList<AnswerItem>, currentList: MutableList<AnswerItem>) {
        // Runs each time a submitted list has been applied, including the add, delete and reset
        // paths below.
        onListChanged()
    }

    fun getNonEmptyAnswers() = currentList.filter { !it.isBlank() }

    /**
     * True for zero or one filled answer, because blank rows are filtered out first.
     */
    fun hasAtMostOneAnswer(): Boolean = getNonEmptyAnswers().size < 2

    fun hasBlankAnswer(): Boolean = currentList.any { it.isBlank() }

    // True when no answer is blank
    fun noAnswerBlank(): Boolean = currentList.none { it.isBlank() }

    // True when no answer is flagged
    fun noAnswerFlagged(): Boolean = currentList.none { it.isFlagged() }

    override fun onBindViewHolder(holder: BaseViewHolder<AnswerItem>, position: Int) {
        holder.bind(getItem(position))
    }

    inner class AnswerViewHolder(itemView: View) : BaseViewHolder<AnswerItem>(itemView) {

        /**
         * Created once per holder; bind attaches it to the edit field and recycle detaches it.
         */
        private val textWatcher = AnswerTextWatcher(
            holder = this@AnswerViewHolder,
            adapter = this@AnswerListAdapter,
            editText = itemView.findViewById(R.id.answerEditView),
            maxLength = itemView.context.resources.getInteger(R.integer.bnb_question_max_answer_length)
        )

        override fun bind(data: AnswerItem) {
            with(itemView) {
                findViewById<AppCompatEditText>(R.id.answerEditView).removeTextChangedListener(textWatcher)
                findViewById<AppCompatEditText>(R.id.answerEditView).addTextChangedListener(textWatcher)

                // Blank rows cannot be selected, so a click on their toggle does nothing.
                findViewById<View>(R.id.answerSelectionView).bindClick(onClick = {
                    if (!data.isBlank()) selectAnswer(adapterPosition)
                })
                findViewById<AppCompatImageView>(R.id.answerSelectionView).isActivated = data.isFlagged()

                bindText(data.isBlank(), data.getText())

                updateIcon(data.isBlank())
                findViewById<View>(R.id.deleteImageView).bindClick(onClick = {
                    if (!data.isBlank()) {
                        // Remove the answer if allowed, otherwise just clear its text
                        if (canDeleteAnswer()) {
                            // With three rows, two of them filled and maxAnswers 4, the row is
                            // removed; with only two rows it is cleared instead.
                            deleteAnswer(adapterPosition)
                        } else {
                            // Clearing the text fires the watcher, and markAnswerBlank then marks
                            // the row blank and tints its icon as "add".
                            findViewById<AppCompatEditText>(R.id.answerEditView).setText("")
                            markAnswerBlank()
                        }
                        // Move the selection to the first filled, unflagged answer
                        if (data.isFlagged()) {
                            // If no filled, unflagged row remains, indexOfFirst gives -1 and
                            // selectAnswer(-1) unflags every row, since no index matches.
                            currentList
                                .indexOfFirst {
                                    !it.isBlank() && !it.isFlagged()
                                }
                                .also {
                                    selectAnswer(it)
                                }
                        }
                    }
                })
            }
        }

        /**
         * Hides the row's controls and detaches the watcher, so later edits to the field no longer
         * write into an item.
         */
        fun recycle() {
            with(itemView) {
                findViewById<View>(R.id.deleteImageView).visibility = View.GONE
                findViewById<View>(R.id.answerSelectionView).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.answerEditView).run {
                    removeTextChangedListener(textWatcher)
                    resetEditText()
                }
            }
        }

        /**
         * A blank row is treated as empty, and its icon uses the add colour.
         */
        private fun markAnswerBlank() {
            getItem(adapterPosition).setBlank(true)
            updateIcon(true)
        }

        private fun markAnswerFilled() {
            getItem(adapterPosition).setBlank(false)
            updateIcon(false)
        }

        // Flags this answer when exactly two filled answers exist and none is flagged yet
        private fun markAsSelected() {
            // The middle check also needs no blank row, because noAnswerBlank is true only when
            // none is blank; rows [A, B] flag the current one, but [A, B, empty] flag nothing.
            if (getNonEmptyAnswers().size == 2 && noAnswerBlank() && noAnswerFlagged()) {
                getItem(adapterPosition).setFlagged(true)
                itemView.findViewById<AppCompatImageView>(R.id.answerSelectionView).isActivated = true
            }
        }

        /**
         * A blank row shows its stored text as the hint, or the default answer hint when that text
         * is empty; a filled row shows the text itself.
         */
        private fun bindText(hint: Boolean, text: String) {
            itemView.findViewById<AppCompatEditText>(R.id.answerEditView).run {
                if (hint) {
                    setHint(text.ifEmpty { context.getString(R.string.bnb_question_nth_answer) })
                } else {
                    setText(text)
                }
            }
        }

        private fun updateIcon(blank: Boolean) {
            // SRC_IN tints the whole icon with the chosen colour: add colour for blank rows,
            // remove colour for filled ones.
            val colorRes = if (blank) R.color.bnb_question_add_icon else R.color.bnb_question_remove_icon
            itemView.findViewById<ImageView>(R.id.deleteImageView).run {
                setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
            }
        }

        // Keeps the item's text and state in sync with the edit field
        private inner class AnswerTextWatcher(
            private val holder: AnswerViewHolder,
            private val adapter: AnswerListAdapter,
            editText: AppCompatEditText,
            maxLength: Int
        ) : LineLimitTextWatcher(editText, maxLength) {
            override fun afterTextChanged(s: Editable?) {
                // Reads the item at the holder's current position, so text follows the row even
                // after insertions or deletions above it.
                val answerData = adapter.getItem(holder.adapterPosition)
                answerData.setText(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)

                // Emptying the field puts the row back into the blank state; any text clears that
                // state, may flag the row and reports that input has started.
                if (s.isNullOrEmpty()) {
                    holder.markAnswerBlank()
                } else {
                    holder.markAnswerFilled()
                    holder.markAsSelected()
                    adapter.onInputStarted()
                }
            }
        }
    }

    /**
     * Deletion needs more than two rows and fewer than maxAnswers filled answers.
     */
    private fun canDeleteAnswer(): Boolean = currentList.size > 2 && getNonEmptyAnswers().size < maxAnswers

    fun addAnswer(emptyAnswer: AnswerItem) {
        // Builds a new list with the blank row appended, so the diff sees one insertion.
        submitList(currentList + emptyAnswer)
    }

    /**
     * Flags change inside the same items, so the diff would see no change and every row is rebound
     * to show the new selection.
     */
    fun selectAnswer(index: Int) {
        currentList.forEachIndexed { idx, answerItem ->
            answerItem.setFlagged(idx == index)
        }
        notifyDataSetChanged()
        onSelectItem()
    }

    fun deleteAnswer(position: Int) {
        if (canDeleteAnswer()) {
            // List minus removes the first element equal to the item at this position.
            submitList(currentList - getItem(position))
        }
    }

    /**
     * Drops every blank row, then recycles the holders that are laid out; positions with no holder
     * give null and are skipped by the safe cast.
     */
    fun resetViewHolders(recyclerView: RecyclerView) {
        submitList(getNonEmptyAnswers())
        for (i in 0 until currentList.size) {
            (recyclerView.findViewHolderForAdapterPosition(i) as? AnswerViewHolder)?.recycle()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AnswerItem> {
        val inflater = parent.context.getLayoutInflater()
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        val view = inflater.inflate(R.layout.bnb_question_answer_item, parent, false)
        return AnswerViewHolder(view)
    }
}
