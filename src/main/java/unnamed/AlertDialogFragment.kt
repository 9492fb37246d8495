/*
 * Shows a modal alert with a title and optional icon, an optional description, a positive button
 * and an optional negative button, and is built through AlertDialogBuilder. The builder checks its
 * required fields and stores them in the fragment's params before returning the fragment. The
 * fragment then strips the window title and background when the dialog is created, fills its views
 * after inflation, and sizes the window to a share of screen width in onStart. A fragment the
 * system recreates has no params, nor the actions its buttons ran, so it closes itself.
 */
package unnamed

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

internal class AlertDialogFragment : DialogFragment() {

    /**
     * Everything the views need, fixed by the builder; negativeButtonData is null when no negative
     * button was set.
     */
    private data class Params(
        val screenWidthPercent: Int,
        val titleData: AlertContent,
        val description: String,
        val positiveButtonData: ButtonData,
        val negativeButtonData: ButtonData?,
    )

    private var params: Params? = null

    /**
     * Each button requests dismissal before running its action, so the action runs after this
     * dialog has been asked to close.
     */
    private fun bindButton(buttonData: ButtonData, textView: TextView) {
        with(textView) {
            text = buttonData.text
            setOnClickListener {
                dismiss()
                buttonData.action.invoke()
            }
        }
    }

    private fun populateViews() {
        params?.let { state ->
            with(state.titleData) {
                with(requireView().findViewById<TextView>(R.id.alertTitleText)) {
                    text = title
                    // An iconRes of 0 means no icon; any other value puts that drawable above the
                    // title text.
                    iconRes.takeIf { resId -> resId != 0 }?.let { icon ->
                        setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(requireContext(), icon),
                            null,
                            null
                        )
                    }
                }
            }
            // An empty description hides its text view, and the empty text is still assigned.
            requireView().findViewById<View>(R.id.alertDescriptionText)
                .isVisible = state.description.isNotEmpty()
            requireView().findViewById<TextView>(R.id.alertDescriptionText).text = state.description
            requireView().findViewById<TextView>(R.id.alertPositiveButton).apply {
                bindButton(state.positiveButtonData, this)
            }
            // Without negative data, the negative button is hidden and gets no click handler.
            if (state.negativeButtonData == null) {
                requireView().findViewById<View>(R.id.alertNegativeButton).isVisible = false
            } else {
                requireView().findViewById<TextView>(R.id.alertNegativeButton).apply {
                    bindButton(state.negativeButtonData, this)
                }
            }
        }
    }

    private fun setWidthPercent(percent: Int) {
        // Example: 85 percent of a display 1080 pixels wide gives a window 918 pixels wide, cut to
        // an integer by toInt, while the height wraps the content. The width comes from the system
        // display metrics, not the activity's.
        val percentage = percent.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val rect = dm.run { widthPixels * percentage }

        // When there is no dialog yet, nothing is resized.
        dialog?.window?.setLayout(rect.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A window feature must be requested before content is added to the window, which is why
        // this runs in onCreateDialog right after the dialog is made.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.let(::setupWindow)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_dialog_alert, container, false)

    /**
     * Runs after super.onStart, so the dialog exists and is showing when its window is resized.
     */
    override fun onStart() {
        super.onStart()
        params?.let {
            setWidthPercent(it.screenWidthPercent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (params == null) dismiss() else populateViews()
    }

    /**
     * Collects the alert settings. cancelable has no setter, so built dialogs are never
     * cancelable, and screenWidthPercent always stays 85.
     */
    class AlertDialogBuilder {
        private var titleData: AlertContent? = null
        private var description: String = ""
        private var cancelable: Boolean = false
        private var positiveButton: ButtonData? = null
        private var negativeButton: ButtonData? = null
        private var screenWidthPercent = 85

        fun setTitleData(titleData: AlertContent) = apply {
            this.titleData = titleData
        }

        fun setDescription(description: String) = apply {
            this.description = description
        }

        fun setNegativeButton(buttonText: String, buttonClickAction: () -> Unit) = apply {
            negativeButton = ButtonData(buttonText, buttonClickAction)
        }

        fun setPositiveButton(buttonText: String, buttonClickAction: () -> Unit) = apply {
            positiveButton = ButtonData(buttonText, buttonClickAction)
        }

        /**
         * Throws IllegalStateException when the positive button or the title data is missing, and
         * checks the positive button first. The description defaults to empty, which hides its
         * view.
         */
        fun build(): AlertDialogFragment {
            val dialog = AlertDialogFragment().apply {
                isCancelable = this@AlertDialogBuilder.cancelable
                val positiveButton = checkNotNull(this@AlertDialogBuilder.positiveButton) {
                    "Positive text must be set"
                }
                val titleData = checkNotNull(this@AlertDialogBuilder.titleData) {
                    "Title data must be set"
                }

                params = Params(
                    screenWidthPercent = this@AlertDialogBuilder.screenWidthPercent,
                    titleData = titleData,
                    description = this@AlertDialogBuilder.description,
                    positiveButtonData = positiveButton,
                    negativeButtonData = negativeButton
                )
            }

            return dialog
        }
    }
}
