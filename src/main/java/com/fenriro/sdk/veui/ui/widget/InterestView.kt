/*
 * Shows a single-field "interest" sticker editor as a ConferenceControls implementation. Its text
 * goes to and from StoryElement.Interest through params. After the view is attached, a
 * line-limiting watcher restyles the text, swaps the hint, forwards each edit to the query
 * listener and reports whether any text exists to the interaction listener. connect fails while
 * the field is empty. Detaching removes the watcher and drops both listeners.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.veui.ui.LineLimitTextWatcher
import kotlin.LazyThreadSafetyMode.NONE
import unnamed.ErrorCallback2
import unnamed.R.id as IdRes
import unnamed.InterestData
import unnamed.StoryElement
import unnamed.R.string as StringIds
import unnamed.ToggleListener
import unnamed.UserRole
import unnamed.enableEditText
import unnamed.resetEditText

internal class InterestView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs), ConferenceControls {
    override var userRole: UserRole = UserRole.AUTHOR

    /**
     * Captured in onAttachedToWindow before the watcher is added, so updateHint never reads it
     * uninitialised through either of its callers.
     */
    private lateinit var initialHint: CharSequence
    private var interactionListener: ToggleListener? = null
    private var queryListener: ErrorCallback2? = null

    /**
     * Created once on the main thread at first attach; the same instance is kept so
     * onDetachedFromWindow removes exactly the watcher that was added.
     */
    private val textWatcher by lazy(NONE) {
        object : LineLimitTextWatcher(findViewById<AppCompatEditText>(IdRes.interestEditView)) {
            /**
             * Runs after the line limit in super: restyle, refresh hint, pass the text
             * (empty when null) to queryListener, then report presence, e.g. "" gives
             * onToggle(false).
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)

                applyTextStyle(findViewById<AppCompatEditText>(IdRes.interestEditView), s)
                updateHint()
                queryListener?.onError(s?.toString().orEmpty())

                notifyTextPresence(!s.isNullOrEmpty())
            }
        }
    }

    private fun notifyTextPresence(hasText: Boolean) {
        interactionListener?.onToggle(hasText)
    }

    private fun updateHint() {
        findViewById<AppCompatEditText>(IdRes.interestEditView).apply {
            // The original hint shows only while the field is empty; any text blanks it.
            hint = if (text.isNullOrEmpty()) initialHint else ""
        }
    }

    private fun setupWithParams(params: StoryElement.Interest) {
        findViewById<AppCompatEditText>(IdRes.interestEditView).apply {
            setText(params.interestData.interest)
            applyTextStyle(this, params.interestData.interest)
            invalidate()
        }
    }

    override fun start() {
        findViewById<AppCompatEditText>(IdRes.interestEditView).enableEditText()
    }

    /**
     * An empty field fails with a localized message; any text, even whitespace, succeeds.
     */
    override fun connect(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        if (findViewById<AppCompatEditText>(IdRes.interestEditView).text.isNullOrEmpty()) {
            doOnFailure(context.getString(StringIds.interaction_interest_err))
        } else {
            doOnSuccess()
        }
    }

    override fun disconnect() {
        findViewById<AppCompatEditText>(IdRes.interestEditView).resetEditText()
    }

    /**
     * The getter builds a new Interest from the live field text each time. The setter ignores any
     * other StoryElement type.
     */
    override var params: StoryElement
        get() {
            return StoryElement.Interest(
                InterestData(
                    interest = findViewById<AppCompatEditText>(IdRes.interestEditView).text.toString()
                )
            )
        }
        set(value) {
            if (value is StoryElement.Interest) {
                setupWithParams(value)
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!::initialHint.isInitialized) {
            initialHint = findViewById<AppCompatEditText>(IdRes.interestEditView).hint
        }
        updateHint()
        findViewById<AppCompatEditText>(IdRes.interestEditView).addTextChangedListener(textWatcher)
    }

    /**
     * Listeners are cleared here, so after reattaching, callers must set them again to receive
     * events.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        findViewById<AppCompatEditText>(IdRes.interestEditView).removeTextChangedListener(textWatcher)
        queryListener = null
        interactionListener = null
    }

    override fun setOnInteractionReadyListener(listener: ToggleListener) {
        interactionListener = listener
    }

    fun setQueryListener(listener: ErrorCallback2) {
        queryListener = listener
    }
}
