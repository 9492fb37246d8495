/*
 * Lists the confirmation dialogs, each bundling a message, icon and the two button labels that
 * DialogResources exposes.
 */
package unnamed

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import unnamed.R.attr as AttrIds
import unnamed.R.string as StringIds

/**
 * iconResId holds a theme attribute id rather than a drawable id, while the other three hold
 * string resource ids; the order of each entry's arguments must match this constructor.
 */
internal enum class ConfirmationDialogType(
    @StringRes override val messageResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) :
    DialogResources {
    RESET_ALL(
        StringIds.resetAllMessage,
        AttrIds.resetAllIcon,
        StringIds.resetAllPositive,
        StringIds.resetAllNegative
    ),
    RESET_EFFECTS(
        StringIds.resetEffectsMessage,
        AttrIds.resetEffectsIcon,
        StringIds.resetEffectsPositive,
        StringIds.resetEffectsNegative
    ),
    DELETE_VOICE_RECORD(
        StringIds.deleteVoiceRecordMessage,
        AttrIds.deleteVoiceRecordIcon,
        StringIds.deleteVoiceRecordPositive,
        StringIds.deleteVoiceRecordNegative
    )
}
