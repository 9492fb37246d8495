/*
 * Reports support only when both conditions hold: the provider's hardware class is not
 * PERF_C0_NOT_SUPPORTED, and the device runs API 22 (LOLLIPOP_MR1) or newer.
 */
package com.fenriro.sdk.core

import android.os.Build

class HardwareCapabilityChecker(private val hardwareClassProvider: HardwareClassProvider) : HardwareCapability {

    override fun isSupported(): Boolean {
        val hc = hardwareClassProvider.getHardwareClass()
        val hasAcceptableHardware = hc != HardwareClass.PERF_C0_NOT_SUPPORTED
        val hasAcceptableOs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
        return hasAcceptableHardware && hasAcceptableOs
    }
}
