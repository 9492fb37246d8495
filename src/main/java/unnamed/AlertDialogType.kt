/*
 * Confirmation dialogs of the drafts screen, with the texts and the theme icon attribute each
 * shows.
 */
package unnamed

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

enum class AlertDialogType(
    @StringRes override val messageResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) : DialogResources {
    REMOVE(
        R.string.draft_remove_message,
        R.attr.draftRemoveIcon,
        R.string.draft_remove_positive,
        R.string.draft_remove_negative
    )
}
