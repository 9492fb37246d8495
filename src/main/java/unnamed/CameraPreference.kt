/*
 * Camera screen preference: whether the drafts dialog was turned off by the user.
 */
package unnamed

interface CameraPreference {
    fun isDraftDialogDisabled(): Boolean
    fun setDraftDialogDisabled(disabled: Boolean)
}
