/*
 * QuizView is an editor for a quiz story element: a question text field and a RecyclerView of
 * answers run by AnswerListAdapter. The `params` setter fills the view, and the `params` getter
 * reads it back as a StoryElement.Quiz. Edits to the question or the answers go through
 * refreshSendWithInteraction, which tells the ToggleListener whether the quiz can be sent.
 * connect() checks the quiz before it is sent. When default answers are added, the custom item
 * animator shows a hint popup once the third item has finished animating, and a delayed runnable
 * hides that popup. Attach and detach add and remove the text watcher, and detach also removes the
 * popup and its pending hide.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.IdProvider
import com.fenriro.sdk.veui.ui.LineLimitTextWatcher
import unnamed.AnimatorFactory
import unnamed.AnswerItem
import unnamed.AnswerListAdapter
import unnamed.AnswerMapper
import unnamed.Appearance
import unnamed.ColorSource
import unnamed.StoryElement
import unnamed.ToggleListener
import unnamed.UserRole
import unnamed.createScaleAnimator
import unnamed.enableEditText
import unnamed.resetEditText
import java.util.concurrent.atomic.AtomicLong

internal class QuizView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), ConferenceControls {

    /**
     * Hands out increasing answer ids, starting after the given initial value.
     */
    private class AnswerIdCounter(initialValue: Long) : IdProvider {
        /**
         * incrementAndGet means the first id handed out is initialValue + 1, so the initial value
         * itself is never used as an id.
         */
        private val counter = AtomicLong(initialValue)
        override fun nextId(): Long = counter.incrementAndGet()
    }

    private var appearanceParams : Appearance? = null
    /**
     * Created on first use, seeded from the largest id in the adapter's list, or -1 when the list
     * is empty. For example, an empty list gives ids 0, 1, 2, and a largest id of 5 makes the
     * next id 6.
     */
    private val answerIdProvider: IdProvider by lazy(LazyThreadSafetyMode.NONE) {
        AnswerIdCounter(quizAdapter.currentList.maxOfOrNull { it.id } ?: -1L)
    }
    /**
     * The adapter gets the answer limit plus callbacks into this view: add an empty answer,
     * dismiss the hint popup, and refresh the send state.
     */
    private val quizAdapter: AnswerListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AnswerListAdapter(
            resources.getInteger(R.integer.active_question_limit),
            ::addEmptyAnswer,
            { popup.dismiss() },
            ::refreshSendWithInteraction
        )
    }

    private var interactionListener: ToggleListener? = null

    /**
     * Watches the question field, limited to the max_question_length resource, and refreshes the
     * send state after every change.
     */
    private val limitedTextWatcher: LineLimitTextWatcher by lazy(LazyThreadSafetyMode.NONE) {
        object : LineLimitTextWatcher(
            findViewById<AppCompatEditText>(R.id.quizQuestionEditView),
            context.resources.getInteger(R.integer.max_question_length)
        ) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                refreshSendWithInteraction()
            }
        }
    }

    /**
     * Added to the popup's y offset in showAnswersPopup.
     */
    private val additionalVerticalOffset: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.veui_answer_popup_y) +
                resources.getDimensionPixelSize(R.dimen.veui_answers_dropdown_padding)
    }

    /**
     * Twice the gap between the recycler's start padding and the popup padding. For example, 16 px
     * and 8 px give an x offset of 16 px.
     */
    private val additionalHorizontalOffset: Int by lazy(LazyThreadSafetyMode.NONE) {
        (resources.getDimensionPixelSize(R.dimen.veui_answers_recycler_start_padding) -
                resources.getDimensionPixelSize(R.dimen.veui_answers_popup_padding)) * 2
    }

    /**
     * PopupCreator is itself the lazy initializer, so the popup is built the first time it is
     * shown or dismissed.
     */
    private val popup: PopupWindow by lazy(LazyThreadSafetyMode.NONE, PopupCreator(context, this))

    private val hidePopupRunnable = Runnable { popup.dismiss() }

    private fun applyColors(params: Appearance) {
        // A solid color is used as both ends of the gradient, which gives a flat fill.
        val (startColorId, endColorId) = when (val colorProvider = params.colorSource) {
            is ColorSource.Gradient -> {
                colorProvider.startColorResId to colorProvider.endColorResId
            }

            is ColorSource.Solid -> {
                colorProvider.colorResId to colorProvider.colorResId
            }
        }

        (findViewById<AppCompatEditText>(R.id.quizQuestionEditView).background.mutate() as GradientDrawable).setColors(
            intArrayOf(
                ContextCompat.getColor(context, startColorId),
                ContextCompat.getColor(context, endColorId)
            )
        )
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).setTextColor(
            ContextCompat.getColor(context, params.textColorRes)
        )
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).setHintTextColor(
            ContextCompat.getColor(context, params.hintColorRes)
        )
        // Stored so that the params getter returns the appearance that was last applied.
        appearanceParams = params
    }

    private fun showKeyboard() {
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).enableEditText()
    }

    private fun disableQuestionField() {
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).isEnabled = false
    }

    private fun addEmptyAnswer() {
        // The empty answer is added only when the adapter reports no answer blank and the count
        // is below active_question_limit. The send state is refreshed either way.
        if (quizAdapter.noAnswerBlank() && quizAdapter.itemCount < resources.getInteger(R.integer.active_question_limit))
            quizAdapter.addAnswer(
                AnswerItem(
                    id = answerIdProvider.nextId(),
                    text = context.getString(R.string.interaction_quiz_empty_answer),
                    isDefault = true
                )
            )
        refreshSendWithInteraction()
    }

    /**
     * Sending is allowed only with at least two answers and a non-empty question. These are the
     * same conditions connect() checks first.
     */
    private fun refreshSendWithInteraction() {
        interactionListener?.onToggle(
            !quizAdapter.hasAtMostOneAnswer()
                    && !findViewById<AppCompatEditText>(R.id.quizQuestionEditView).text.isNullOrEmpty()
        )
    }

    /**
     * Each default answer takes a new id from answerIdProvider and is marked isDefault.
     */
    private fun createDefaultAnswers(): List<AnswerItem> =
        resources.getStringArray(R.array.interaction_quiz_default_answers).map {
            AnswerItem(
                id = answerIdProvider.nextId(),
                text = it,
                isDefault = true
            )
        }

    private fun setupViewWithParams(params: StoryElement.Quiz) {
        params.appearance?.let { applyColors(it) }
        // With no answers given, the default ones are used, and the flag is set so the animator
        // will show the hint popup.
        val answers = if (params.answers.isEmpty()) {
            defaultAnswersShown = true
            createDefaultAnswers()
        } else {
            params.answers.map {
                AnswerItem(
                    id = it.id,
                    text = it.text,
                    selected = it.isSelected
                )
            }
        }

        quizAdapter.submitList(answers)

        findViewById<RecyclerView>(R.id.answersRecyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            it.adapter = quizAdapter
            it.itemAnimator = AnswerItemAnimator()
            // Setting the pool limit for view type 0 to zero means no holder of that type is kept
            // for reuse.
            it.recycledViewPool.setMaxRecycledViews(0, 0)
        }
        // An empty question leaves the field showing a hint instead of text.
        if (params.question.isEmpty())
            findViewById<AppCompatEditText>(R.id.quizQuestionEditView).hint =
                context.getString(R.string.veui_write_a_question)
        else findViewById<AppCompatEditText>(R.id.quizQuestionEditView).setText(params.question)
        refreshSendWithInteraction()
    }

    inner class AnswerItemAnimator : DefaultItemAnimator() {

        /**
         * Each added row starts transparent and shifted up by the offset, then plays translation
         * and fade-in together for 250 ms and reports the add as finished when they end.
         */
        override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
            val translationY = holder.itemView.resources.getDimension(R.dimen.veui_quiz_item_y_offset)
            holder.itemView.apply {
                alpha = 0f
                this.translationY = -1 * translationY
            }
            AnimatorFactory.playTogether(
                animators = arrayOf(
                    AnimatorFactory.createTranslationYAnimator(
                        holder.itemView,
                        translationY
                    ),
                    AnimatorFactory.createAlphaAnimator(holder.itemView, 1f)
                ),
                duration = 250L,
                onEnd = { dispatchAddFinished(holder) }
            )
            // Returning false tells RecyclerView that no runPendingAnimations call is needed,
            // because the animation has already started.
            return false
        }

        override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
            // Once the default answers have appeared, point the user at them with the hint popup
            if (viewHolder.adapterPosition == 2 && defaultAnswersShown) showAnswersPopup()
        }
    }

    private var defaultAnswersShown = false

    private fun showAnswersPopup() {
        // The flag is cleared first, so the popup is shown only once for each batch of default
        // answers.
        defaultAnswersShown = false
        val view = findViewById<RecyclerView>(R.id.answersRecyclerView)[0]
        // By default the popup sits below the first answer row. Subtracting the row height and the
        // popup's measured height moves it up. For example, a 100 px row, a 60 px popup and a 20
        // px offset give y = -140, so the popup's bottom overlaps the row's top by 20 px.
        popup.showAsDropDown(
            view,
            additionalHorizontalOffset,
            -view.height
                    - popup.contentView.measuredHeight
                    + additionalVerticalOffset
        )
        // The hint popup hides itself after five seconds
        handler.postDelayed(hidePopupRunnable, 5000L)
    }

    override fun start() {
        // An author gets the editable field with the keyboard, and a watcher gets a disabled
        // field. Any other role changes nothing.
        when (userRole) {
            UserRole.AUTHOR -> showKeyboard()
            UserRole.WATCHER -> disableQuestionField()
            else -> {}
        }
    }

    override var userRole: UserRole = UserRole.AUTHOR

    override fun connect(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        // The checks run in order, so a missing question is reported before too few answers.
        when {
            findViewById<AppCompatEditText>(R.id.quizQuestionEditView).text.isNullOrEmpty()
                -> doOnFailure(context.getString(R.string.interaction_err_no_question))

            quizAdapter.hasAtMostOneAnswer() -> doOnFailure(context.getString(R.string.interaction_quiz_err_small_count))

            quizAdapter.hasBlankAnswer() -> {
                // The animator is removed so that replacing the list does not animate the rows or
                // trigger the hint popup.
                findViewById<RecyclerView>(R.id.answersRecyclerView).itemAnimator = null
                // doOnSuccess is posted after the new list is committed, so it runs once the
                // adapter already holds the exported answers.
                quizAdapter.submitList(quizAdapter.getNonEmptyAnswers()) { post(doOnSuccess) }
            }

            else -> doOnSuccess()
        }
    }

    override fun disconnect() {
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).resetEditText()
        quizAdapter.resetViewHolders(findViewById(R.id.answersRecyclerView))
    }

    /**
     * The getter builds a new Quiz from the current field text, the exported answers and the last
     * applied appearance.
     */
    override var params: StoryElement
        get() = StoryElement.Quiz(
            question = findViewById<AppCompatEditText>(R.id.quizQuestionEditView).text.toString(),
            answers = quizAdapter.getNonEmptyAnswers().map {
                AnswerMapper.toQuizData(it)
            },
            appearance = appearanceParams
        )
        set(value) {
            // Values that are not a Quiz are ignored.
            if (value is StoryElement.Quiz) setupViewWithParams(value)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).addTextChangedListener(limitedTextWatcher)
    }

    override fun onDetachedFromWindow() {
        // The pending hide is removed and the popup dismissed, so neither outlives the view. The
        // watcher is removed so that a later attach does not add it twice.
        handler.removeCallbacks(hidePopupRunnable)
        popup.dismiss()
        findViewById<AppCompatEditText>(R.id.quizQuestionEditView).removeTextChangedListener(limitedTextWatcher)
        super.onDetachedFromWindow()
        // Clearing the listener stops send-state updates from reaching it after detach.
        interactionListener = null
    }

    override fun setAppearanceParams(params: Appearance) {
        clearAnimation()
        // The view shrinks to 0.9 over 150 ms. The nested callback applies the new colors and
        // starts a 150 ms scale back to 1.
        AnimatorFactory.playTogether(
            arrayOf(
                createScaleAnimator(0.9f)
            ),
            150L,
            {},
            {
                applyColors(params)
                AnimatorFactory.playTogether(
                    arrayOf(
                        this@QuizView.createScaleAnimator(1f)
                    ),
                    150L,
                    {},
                    {},
                    0L,
                    {}
                )
            },
            0L,
            {}
        )
    }

    override fun setOnInteractionReadyListener(listener: ToggleListener) {
        interactionListener = listener
    }
}
