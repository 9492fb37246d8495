/*
 * Shows an editable poll sticker with a question and two answer fields as a ConferenceControls
 * implementation. Its texts go to and from StoryElement.Poll through params. Watchers, a shared
 * answer background and two gradient shaders are created lazily on first attach and then reused.
 * Each attach hooks the watchers and paints the answer text with gradients rotated by 45 degrees.
 * Detach removes only the watchers. connect always succeeds. disconnect fills empty answers with
 * default strings before resetting all three fields.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.LineLimitTextWatcher
import kotlin.LazyThreadSafetyMode.NONE
import unnamed.R.color as ColorResources
import unnamed.R.dimen as DimenRes
import unnamed.R.id as IdRes
import unnamed.R.integer as IntegerRes
import unnamed.StoryElement
import unnamed.R.string as StringIds
import unnamed.ToggleListener
import unnamed.UserRole
import unnamed.applyPaddingsAndBackground
import unnamed.enableEditText
import unnamed.resetEditText
import unnamed.rotateShader

internal class PollView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttrs), ConferenceControls {
    override var userRole: UserRole = UserRole.AUTHOR

    /**
     * The question's maximum line count comes from an integer resource instead of the watcher's
     * default.
     */
    private val questionWatcher by lazy(NONE) {
        val question = findViewById<AppCompatEditText>(IdRes.pollQuestionView)
        LineLimitTextWatcher(
            question, limit = resources.getInteger(IntegerRes.pollQuestionMaxLines)
        )
    }

    /**
     * One watcher per answer field; holding the instance lets onDetachedFromWindow remove the same
     * object that was added.
     */
    private val positiveWatcher by lazy(NONE) {
        EditTextWatcher(findViewById<AppCompatEditText>(IdRes.pollPositiveEditView))
    }

    private val negativeWatcher by lazy(NONE) {
        EditTextWatcher(findViewById<AppCompatEditText>(IdRes.pollNegativeEditView))
    }

    /**
     * Built once from the positive field and then assigned as background to both answer fields, so
     * the two fields share this one object.
     */
    private val answerBackground by lazy(NONE) {
        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).applyPaddingsAndBackground(
            ColorResources.ubk_edit_text_background_inactive,
            DimenRes.ubk_edit_text_question_padding_horizontal,
            ColorResources.ubk_edit_text_accent,
            DimenRes.ubk_edit_text_question_padding_vertical,
            Gravity.CENTER
        )
    }

    /**
     * The field is measured with EXACTLY specs from dimension resources, so measuredWidth and
     * measuredHeight exist before any layout pass. The gradient then runs from (0,0) to
     * (width,height); e.g. a 300×100 field gets a diagonal from top-left to bottom-right. CLAMP
     * repeats the end colours past those bounds.
     */
    private val positiveGradient by lazy(NONE) {
        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).apply {
            measure(
                MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenRes.ubk_edit_text_width),
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenRes.ubk_edit_text_height),
                    MeasureSpec.EXACTLY
                )
            )
        }
        LinearGradient(
            0f,
            0f,
            findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).measuredWidth.toFloat(),
            findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(
                    context, ColorResources.ubk_color_gradient_green_6
                ), ContextCompat.getColor(context, ColorResources.ubk_color_gradient_green_1)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }


    /**
     * Same sizing as positiveGradient, with red colour resources for the negative answer.
     */
    private val negativeGradient by lazy(NONE) {
        findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).apply {
            measure(
                MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenRes.ubk_edit_text_width),
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    context.resources.getDimensionPixelSize(DimenRes.ubk_edit_text_height),
                    MeasureSpec.EXACTLY
                )
            )
        }
        LinearGradient(
            0f,
            0f,
            findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).measuredWidth.toFloat(),
            findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(
                    context, ColorResources.ubk_color_gradient_red_1
                ), ContextCompat.getColor(context, ColorResources.ubk_color_gradient_red_3)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Empty values leave the matching field untouched, so its current text and hint stay. Only the
     * answers get applyTextStyle.
     */
    private fun setupViewWithParams(params: StoryElement.Poll) {
        if (params.question.isNotEmpty()) {
            findViewById<AppCompatEditText>(IdRes.pollQuestionView).apply {
                setText(params.question)
            }
        }

        if (params.positiveAnswer.isNotEmpty()) {
            findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).apply {
                setText(params.positiveAnswer)
                applyTextStyle(this, params.positiveAnswer)
            }
        }

        if (params.negativeAnswer.isNotEmpty()) {
            findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).apply {
                setText(params.negativeAnswer)
                applyTextStyle(this, params.negativeAnswer)
            }
        }
    }

    override fun start() {
        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).enableEditText()
        findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).enableEditText()
        findViewById<AppCompatEditText>(IdRes.pollQuestionView).enableEditText()
    }

    /**
     * Polls need no validation, unlike the interest sticker, which fails on empty text.
     */
    override fun connect(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        doOnSuccess()
    }

    /**
     * Defaults go in before resetEditText, so a finished poll never shows a blank answer.
     */
    override fun disconnect() {
        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).let {
            if (it.text.isNullOrEmpty()) {
                it.setText(context.getString(StringIds.ubk_str_poll_article_positive))
            }
        }
        findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).let {
            if (it.text.isNullOrEmpty()) {
                it.setText(context.getString(StringIds.ubk_str_poll_article_negative))
            }
        }

        findViewById<AppCompatEditText>(IdRes.pollQuestionView).resetEditText()
        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).resetEditText()
        findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).resetEditText()
    }

    /**
     * The getter reads all three fields as they are now, so empty fields give empty strings. The
     * setter ignores other StoryElement types.
     */
    override var params: StoryElement
        get() {
            return StoryElement.Poll(
                question = findViewById<AppCompatEditText>(IdRes.pollQuestionView).text.toString(),
                positiveAnswer = findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).text.toString(),
                negativeAnswer = findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).text.toString(),
            )
        }
        set(value) {
            if (value is StoryElement.Poll) {
                setupViewWithParams(value)
            }
        }

    /**
     * Lazy values are built on the first attach and reused on each later attach. The shader is
     * rotated before it is set on the paint, so the text is drawn with the angled gradient.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        findViewById<AppCompatEditText>(IdRes.pollQuestionView).addTextChangedListener(
            questionWatcher
        )

        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).apply {
            addTextChangedListener(positiveWatcher)
            background = answerBackground
            positiveGradient.rotateShader(45f)
            paint.shader = positiveGradient
        }

        findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).apply {
            addTextChangedListener(negativeWatcher)
            background = answerBackground
            negativeGradient.rotateShader(45f)
            paint.shader = negativeGradient
        }
    }

    /**
     * Only the watchers are removed; background and shaders stay on the fields and are assigned
     * again on the next attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<AppCompatEditText>(IdRes.pollQuestionView).removeTextChangedListener(
            questionWatcher
        )
        findViewById<AppCompatEditText>(IdRes.pollPositiveEditView).removeTextChangedListener(
            positiveWatcher
        )
        findViewById<AppCompatEditText>(IdRes.pollNegativeEditView).removeTextChangedListener(
            negativeWatcher
        )
    }

    override fun setOnInteractionReadyListener(listener: ToggleListener) {
        // the listener is ignored
    }
}
