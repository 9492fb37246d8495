/*
 * The camera's remembered settings, kept in the app's shared preferences: the last camera facing
 * (front until one is chosen) and whether the "open a draft" dialog was turned off.
 */
package unnamed

import android.content.Context
import com.fenriro.android.sdk.camera.CameraFacing

class CameraSettingsStore(context: Context) : CameraFacingManager, CameraPreference {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override var cameraFacing: CameraFacing
        get() = prefs.getString(KEY_FACING, null)
            ?.let { name -> CameraFacing.values().firstOrNull { it.name == name } }
            ?: CameraFacing.FRONT
        set(value) = prefs.edit().putString(KEY_FACING, value.name).apply()

    override fun isDraftDialogDisabled(): Boolean = prefs.getBoolean(KEY_DRAFT_DIALOG_DISABLED, false)

    override fun setDraftDialogDisabled(disabled: Boolean) {
        prefs.edit().putBoolean(KEY_DRAFT_DIALOG_DISABLED, disabled).apply()
    }

    private companion object {
        const val PREFS_NAME = "camera_settings"
        const val KEY_FACING = "camera_facing"
        const val KEY_DRAFT_DIALOG_DISABLED = "draft_dialog_disabled"
    }
}
