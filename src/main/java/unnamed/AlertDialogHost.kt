/*
 * Shows a confirmation dialog of the given type; AlertDialogPresenter is the implementation bound
 * in the editor's dependency container.
 */
package unnamed

import androidx.fragment.app.FragmentManager

interface AlertDialogHost {
    fun showAlertDialog(
        fragmentManager: FragmentManager,
        alertType: DialogResources,
        description: String = "",
        doOnPositive: () -> Unit = {},
        doOnNegative: () -> Unit = {}
    )
}
