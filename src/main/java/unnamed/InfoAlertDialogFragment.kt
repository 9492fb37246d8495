/*
 * Shows a non-cancelable dialog with a title and one action button, both set through public
 * properties before display. onCreateDialog builds a dialog with a transparent window,
 * onCreateView inflates the layout, and onViewCreated binds the text and the click listener.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class InfoAlertDialogFragment : DialogFragment() {

    var title: String = ""
    var actionText: String = ""
    var onConfirm: () -> Unit = {}
    var onCancel: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireActivity(), theme) {
            // Back press bypasses isCancelable: it dismisses the dialog, then calls onCancel.
            override fun onBackPressed() {
                dismiss()
                onCancel.invoke()
            }
        }.apply {
            window?.makeTransparent()
            this@InfoAlertDialogFragment.isCancelable = false
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text is read only once here, so changes to title or actionText after creation are
        // not shown.
        bindText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.info_alert_dialog, container, false)

    private fun bindText() {
        requireView().findViewById<TextView>(R.id.infoAlertTitle).text = title
        requireView().findViewById<TextView>(R.id.infoAlertAction).text = actionText
        requireView().findViewById<TextView>(R.id.infoAlertAction).setOnClickListener {
            onConfirm.invoke()
            dismiss()
        }
    }
}
