/*
 * Checks that the device model table decides the hardware tier before the GPU name: a listed model
 * gets the lowest class even with an Adreno 640 renderer. checkerFor sets the model first, since
 * detectTier reads it, and then wraps the detected tier in a provider for the checker.
 */
package com.fenriro.sdk.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class HardwareCapabilityCheckerTest {

    private fun checkerFor(model: String): HardwareCapabilityChecker {
        ShadowBuild.setModel(model)
        val tier = HardwareCapabilitiesDetector.detectTier("Adreno (TM) 640")
        return HardwareCapabilityChecker(object : HardwareClassProvider {
            override fun getHardwareClass() = tier
        })
    }

    @Test
    fun deviceTableDecidesBeforeGpuAndRefusesListedDevices() {
        ShadowBuild.setModel("SM-J260F")
        assertEquals(HardwareClass.PERF_C1_LOWEST, HardwareCapabilitiesDetector.detectTier("Adreno (TM) 640"))
        assertFalse(checkerFor("SM-A510F").isSupported())
        assertTrue(checkerFor("SM-A105F").isSupported())
    }
}
