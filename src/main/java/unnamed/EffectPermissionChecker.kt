/*
 * Licence rule for AR effects: an effect is restricted unless a licence is in place that includes
 * face AR.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.token.storage.license.EditorLicenseManager

object EffectPermissionChecker {
    fun isRestricted(effect: ArEffect): Boolean =
        !EditorLicenseManager.isInitialized() || !EditorLicenseManager.getLicense().supportsFaceAR
}
