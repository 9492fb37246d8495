/*
 * A LinearLayout widget holds a question field and an answer field, and userRole decides which of
 * the two the user edits. Setting params fills the question text and colors. Reading params
 * rebuilds a Question from the question field and the last applied appearance. Both incoming
 * params and typing tell the ToggleListener whether there is text. connect checks the editable
 * field and reports either success or an error string. The text watcher is attached on window
 * attach, and on detach it is removed and the listener is cleared.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.LineLimitTextWatcher
import unnamed.Appearance
import unnamed.ColorSource
import unnamed.StoryElement
import unnamed.ToggleListener
import unnamed.UserRole
import unnamed.createScaleAnimator
import unnamed.enableEditText
import unnamed.playAnimators
import unnamed.resetEditText

internal class QuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attrs, defStyleAttrs),
    ConferenceControls {

    private var appearanceParams: Appearance? = null
    private var interactionListener: ToggleListener? = null

    override var userRole: UserRole = UserRole.AUTHOR

    // Watches the view that is editable for the current role and limits its text length
    // A new watcher is made in onAttachedToWindow for whichever field editableView returns then,
    // together with the integer limit from resources.
    private var limitedTextWatcher: LimitedTextWatcher? = null

    // The field the watcher was added to, so detach removes it from that same field.
    private var watchedView: EditText? = null

    /**
     * Resolved by id on every read, so it follows the current userRole: AUTHOR edits the question
     * and WATCHER edits the answer.
     */
    private val editableView: EditText
        get() = when (userRole) {
            UserRole.AUTHOR -> findViewById(R.id.questionEditView)
            UserRole.WATCHER -> findViewById(R.id.answerEditView)
        }

    private fun applyAppearance(appearance: Appearance) {
        // Both colour sources become a start and end pair for the background. A Solid colour x
        // gives [x, x], so the fill looks flat.
        val (startColorRes, endColorRes) = when (val colorSource = appearance.colorSource) {
            is ColorSource.Gradient -> {
                colorSource.startColorResId to colorSource.endColorResId
            }
            is ColorSource.Solid -> {
                colorSource.colorResId to colorSource.colorResId
            }
        }
        (background.mutate() as GradientDrawable).setColors(
            intArrayOf(
                ContextCompat.getColor(context, startColorRes),
                ContextCompat.getColor(context, endColorRes)
            )
        )
        // Only the question field gets the text colour. The answer field gets the hint colour and
        // a mutated background fill.
        findViewById<EditText>(R.id.questionEditView).apply {
            setTextColor(ContextCompat.getColor(context, appearance.textColorRes))
            setHintTextColor(ContextCompat.getColor(context, appearance.hintColorRes))
        }
        (findViewById<EditText>(R.id.answerEditView).background.mutate() as GradientDrawable).setColor(
            ContextCompat.getColor(context, appearance.answerBackgroundRes)
        )
        findViewById<EditText>(R.id.answerEditView).apply {
            setHintTextColor(ContextCompat.getColor(context, appearance.hintColorRes))
        }
        // Kept so the params getter can return it. It stays null until an appearance is applied.
        appearanceParams = appearance
    }

    private fun notifyEnabled(isEnabled: Boolean) {
        interactionListener?.onToggle(isEnabled)
    }

    private fun setupViewWithParams(params: StoryElement.Question) {
        findViewById<EditText>(R.id.questionEditView).setText(params.question)
        // A preset empty question reports false at once, so the listener knows the state before
        // any typing.
        notifyEnabled(params.question.isNotEmpty())
        params.appearance?.let {
            applyAppearance(it)
        }
    }

    override fun start() {
        editableView.enableEditText()
    }

    override fun connect(
        doOnSuccess: () -> Unit,
        doOnFailure: (String) -> Unit
    ) {
        // Null text counts as empty and leads to the failure message.
        if (editableView.text?.isNotEmpty() == true) {
            doOnSuccess()
        } else {
            doOnFailure(context.getString(R.string.interaction_err_no_question))
        }
    }

    override fun disconnect() {
        editableView.resetEditText()
    }

    /**
     * The getter always reads the question field, whatever the role.
     */
    override var params: StoryElement
        get() = StoryElement.Question(findViewById<EditText>(R.id.questionEditView).text.toString(), appearanceParams)
        set(value) {
            // Any StoryElement that is not a Question is ignored.
            if (value is StoryElement.Question) {
                setupViewWithParams(value)
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val view = editableView
        val watcher = LimitedTextWatcher(
            this,
            view,
            context.resources.getInteger(R.integer.question_max_length)
        )
        view.addTextChangedListener(watcher)
        limitedTextWatcher = watcher
        watchedView = view
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        limitedTextWatcher?.let { watchedView?.removeTextChangedListener(it) }
        limitedTextWatcher = null
        watchedView = null
        clearAnimation()
        // After a re-attach, setOnInteractionReadyListener must be called again before toggles are
        // delivered.
        interactionListener = null
    }

    // Shrinks the view, applies the new colors and then scales it back to full size
    override fun setAppearanceParams(params: Appearance) {
        clearAnimation()
        val shrinkAnimator = createScaleAnimator(0.9f)
        // The second lambda applies the colours and then starts the restore animator, so the
        // restore is nested after the shrink step. Both steps pass 150L.
        arrayOf(shrinkAnimator).playAnimators(150L, {}, {
            applyAppearance(params)
            val restoreAnimator = this@QuestionView.createScaleAnimator(1f)
            arrayOf(restoreAnimator).playAnimators(150L, {}, {}, 0L, {})
        }, 0L, {})
    }

    override fun setOnInteractionReadyListener(listener: ToggleListener) {
        interactionListener = listener
    }

    private class LimitedTextWatcher(
        private val view: QuestionView,
        text: EditText,
        limit: Int,
    ) : LineLimitTextWatcher(text, limit) {

        /**
         * super runs first so the line limit is handled before the listener is told.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            // Emptying the field reports false, and any text reports true.
            view.notifyEnabled((s?.isNotEmpty() == true))
        }
    }
}
