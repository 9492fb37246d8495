/*
 * The dialog that asks whether to save the edit as a new draft or to update the open draft
 * before leaving the editor.
 */
package unnamed

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

enum class SaveDialogType(
    @StringRes override val messageResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) : DialogResources {
    SAVE(
        R.string.draft_save_message,
        R.attr.draftSaveIcon,
        R.string.draft_save_positive,
        R.string.draft_save_negative
    ),
    UPDATE(
        R.string.draft_update_message,
        R.attr.draftSaveIcon,
        R.string.draft_update_positive,
        R.string.draft_update_negative
    )
}
