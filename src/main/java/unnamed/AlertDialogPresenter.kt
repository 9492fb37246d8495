/*
 * Shows a confirmation dialog built from one DialogResources value, which supplies the title, icon
 * and button labels. The caller supplies the description and the callback for each button, and
 * every dialog is shown under the same fragment tag.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.FragmentManager

class AlertDialogPresenter(private val context: Context) : AlertDialogHost {
    override fun showAlertDialog(
        fragmentManager: FragmentManager,
        alertType: DialogResources,
        description: String,
        doOnPositive: () -> Unit,
        doOnNegative: () -> Unit
    ) {
        AlertDialogFragment.AlertDialogBuilder().apply {
            // The title text comes from messageResId, and iconResId is passed through
            // resolveThemeAttributeResId against this context before reaching AlertContent.
            setTitleData(
                AlertContent(
                    context.getString(alertType.messageResId),
                    context.resolveThemeAttributeResId(alertType.iconResId)
                )
            )
            setDescription(description)
            setPositiveButton(
                context.getString(alertType.positiveTextResId),
                doOnPositive
            )
            setNegativeButton(
                context.getString(alertType.negativeTextResId),
                doOnNegative
            )
        }.build().show(fragmentManager, "EditorAlertDialogFragment")
    }
}
