/*
 * Edits one text effect. It limits the symbol count, restores any earlier effect into the input
 * and actions views, and feeds font categories to the actions view. When the editor closes, it
 * reports the result through a handler found in onAttach. The optional TextEffect given to
 * setState is both what gets restored and the base of the result. onDismissed reads the appearance
 * back from the views and draws the input field into a bitmap. It then sends either an updated
 * effect or a new bitmap with its appearance. onDetach clears the handler.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.util.Log
import android.view.View
import androidx.lifecycle.asLiveData
import com.fenriro.sdk.veui.ui.ConstraintGravity
import com.fenriro.sdk.veui.ui.PreviewListener
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import com.fenriro.sdk.veui.ui.widget.RoundedBackgroundSpan
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TextEditFragment : BaseTextEditorFragment() {

    /**
     * The fragment is created without a state, so a caller editing an existing effect must call
     * setState before the view is created for it to be restored.
     */
    companion object Factory {
        fun create(): TextEditFragment = TextEditFragment()
    }

    /**
     * Read through the shared view model on each access, so it follows the editor config at that
     * moment.
     */
    override val initialPosition: Int get() = viewModel.editorConfig.textOnVideoColorCountOnPage
    override val supportsAppearance: Boolean = true

    /**
     * Null means a new text is being made; non-null means an existing effect is edited, which
     * decides both what restoreTextState loads and which handler call onDismissed makes.
     */
    private var state: ObjectEffect.TextEffect? = null
    private var changeHandler: PreviewListener? = null

    /**
     * sharedViewModel scopes the EditorViewModel to the host activity, so its config and font flow
     * are shared with the activity's other fragments.
     */
    private val viewModel: EditorViewModel by sharedViewModel()

    fun setState(state: ObjectEffect.TextEffect?) {
        this.state = state
    }

    fun getState(): ObjectEffect.TextEffect? = state

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is bound to viewLifecycleOwner, which needs the view to exist;
        // onActivityCreated runs after onViewCreated.
        observeFonts()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host context; if neither implements the interface the
        // handler stays null and every later handler call in onDismissed is skipped.
        changeHandler = when {
            parentFragment is PreviewListener -> {
                parentFragment as PreviewListener
            }
            this.context is PreviewListener -> {
                this.context as PreviewListener
            }
            else -> {
                // The message tells a missing host apart from a host that lacks the callback
                // interface.
                val message = when (this.context) {
                    null -> "Fragment not attached to host"
                    else -> "Can not get ${PreviewListener::class.java.simpleName} callback"
                }
                Log.wtf(javaClass.simpleName, message)
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no result is sent to a host the fragment has left.
        changeHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        viewModel.startPlayerCoroutine()
        // Runs after setupViews, so the restored text already passes through the added length
        // filter.
        restoreTextState()
        updateTextLayout()
    }

    override fun onDismissed() {
        val initialState = state
        val appearanceParams = collectTextState()
        // With empty text no bitmap is made: an edited effect goes back unchanged through onFailure, and a
        // new text reports nothing.
        if (appearanceParams.edittext.isEmpty()) {
            if (initialState != null) {
                changeHandler?.onFailure(initialState)
            }
            return
        }

        val textBitmap = captureTextBitmap()
        // Position, scale and rotation are kept, and only the size is replaced by the bitmap's
        // pixel size; for example, a 540x120 input field gives width 540 and height 120.
        if (initialState != null) {
            val updatedCoordinates = ObjectCoordinatesParams(
                x = initialState.coordinatesParams.x,
                y = initialState.coordinatesParams.y,
                width = textBitmap.width.toFloat(),
                height = textBitmap.height.toFloat(),
                scale = initialState.coordinatesParams.scale,
                rotation = initialState.coordinatesParams.rotation
            )
            val newState = initialState.copy(
                coordinatesParams = updatedCoordinates,
                appearanceParams = appearanceParams,
                bitmap = textBitmap
            )
            changeHandler?.onSuccess(newState)
        } else {
            // A new text carries only the bitmap and appearance; it has no coordinates yet.
            changeHandler?.onPreviewReady(textBitmap, appearanceParams)
        }
    }

    private fun setupViews() {
        val maxSymbolsLimit = viewModel.editorConfig.textOnVideoMaxSymbols
        // -1 means the text length is not limited
        if (maxSymbolsLimit != -1) {
            val editText = requireView().findViewById<AutoSizeEditText>(R.id.editorTextInputText)
            // The limit is appended, so the field's existing filters stay; with a limit of 50,
            // longer input is cut to 50 characters.
            editText.filters = editText.filters + InputFilter.LengthFilter(maxSymbolsLimit)
        }
    }

    private fun collectTextState(): AppearanceParams {
        // Alignment is stored as its index and turned back through ConstraintGravity.fromIndex in restoreTextState. The
        // typeface index is applied in observeFonts, because the typeface list arrives later.
        return AppearanceParams(
            edittext = inputText,
            alignment = requireView().findViewById<EditorTextActionsView>(R.id.textActions).currentTextAlignment.index,
            primaryColor = primaryColor,
            secondaryColor = alternateColor,
            typefaceIndex = requireView().findViewById<EditorTextActionsView>(R.id.textActions).currentTypefaceIndex,
            withBackground = requireView().findViewById<EditorTextActionsView>(R.id.textActions).isTextFillBackground()
        )
    }

    private fun captureTextBitmap(): Bitmap {
        val editText = requireView().findViewById<AutoSizeEditText>(R.id.editorTextInputText)

        val selectionStart = editText.selectionStart
        val selectionEnd = editText.selectionEnd
        // Spans of every type are removed before drawing, so the bitmap shows the plain text; they
        // are not put back afterwards.
        val spannable = editText.text as? Spannable
        spannable?.run {
            val spans = getSpans(0, spannable.length, Any::class.java).toList()
            val pSpans = getSpans(0, spannable.length, RoundedBackgroundSpan::class.java).toList()
            (spans + pSpans).forEach {
                spannable.removeSpan(it)
            }
        }

        // The cursor is hidden and the selection collapsed for the draw, then both are restored,
        // so the bitmap shows neither while the user's selection comes back.
        editText.isCursorVisible = false
        editText.setSelection(0)
        // The bitmap matches the view's current size; Bitmap.createBitmap throws if either size is
        // zero, for example when no layout has happened yet.
        val resultBitmap = Bitmap.createBitmap(editText.width, editText.height, Bitmap.Config.ARGB_8888)
        editText.draw(Canvas(resultBitmap))
        editText.isCursorVisible = true
        editText.setSelection(selectionStart, selectionEnd)

        return resultBitmap
    }

    private fun restoreTextState() {
        // Does nothing when there is no state or no appearanceParams, so the views keep their
        // defaults.
        val restoredState = state
        restoredState
            ?.appearanceParams
            ?.let { params ->
                with(requireView().findViewById<AutoSizeEditText>(R.id.editorTextInputText)) {
                    setText(params.edittext)
                    // Puts the cursor at the end of the restored text.
                    setSelection(params.edittext.length)
                }
                requireView().findViewById<EditorTextActionsView>(R.id.textActions).currentTextAlignment = ConstraintGravity.fromIndex(params.alignment)
                primaryColor = params.primaryColor
                alternateColor = params.secondaryColor
                requireView().findViewById<EditorTextActionsView>(R.id.textActions).setTextFillBackground(params.withBackground)
            }
    }

    private fun observeFonts() {
        with(viewModel.effectCategories.asLiveData()) {
            observe(viewLifecycleOwner) { categories ->
                val actionsView = requireView().findViewById<EditorTextActionsView>(R.id.textActions)
                actionsView.setTypefaces(categories)
                // Re-applied on every emission, so the saved typeface is selected once the list is
                // available.
                state?.appearanceParams?.let {
                    actionsView.selectTypeface(it.typefaceIndex)
                }
            }
        }
    }
}
