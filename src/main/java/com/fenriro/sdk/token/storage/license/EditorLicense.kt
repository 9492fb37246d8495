/*
 * Immutable record of what a license permits, built by LicenseJsonSerializer and read through
 * EditorLicenseManager.
 */
package com.fenriro.sdk.token.storage.license

import java.util.Date

data class EditorLicense(
    val clientId: String,
    val clientType: LicenseType,
    val collectAnalytics: Boolean,
    val timeBombInfo: TimeBombInfo?,
    val supportsFaceAR: Boolean,
    val postProcessingEffects: Set<Long>,
    val arCloudUrl: String?,
    val supportsPip: Boolean,
    val isPlatformSupported: Boolean,
    val supportsFHD: Boolean,
    val supportsBgSeparation: Boolean,
    val supportsAudioBrowser: Boolean
) {
    enum class LicenseType {
        TRIAL,
        COMMERCIAL,
        ENTERPRISE
    }

    /**
     * Days at local midnight; EditorLicenseManager treats times outside this range as expired.
     */
    data class TimeBombInfo(val begin: Date, val end: Date)
}
