/*
 * Checks EditorLicenseManager, a shared object, and LicenseJsonSerializer. A refused token throws
 * an Error, leaves the manager uninitialised and does not run actions queued with
 * doWhenInitialized. The serializer takes the licence type from the trial flag and platform
 * support from the platform list. It returns null when client_id is missing or the input is empty.
 */
package com.fenriro.sdk.token.storage.license

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorLicenseManagerTest {

    @Test
    fun refusedTokenLeavesNoLicenseAndQueuedActionsWaiting() = runBlocking {
        var ran = false
        // Queued before initialize so the test can check that the refusal leaves it unrun.
        EditorLicenseManager.doWhenInitialized { ran = true }
        try {
            EditorLicenseManager.initialize("any-token")
            fail("the token store must refuse")
        } catch (e: Error) {
            assertEquals("The token is not compatible with Fenriro Video Editor SDK", e.message)
        }
        assertFalse(EditorLicenseManager.isInitialized())
        assertFalse(ran)
        try {
            // getLicense reads a lateinit licence, so with none set it throws.
            EditorLicenseManager.getLicense()
            fail("no license after a refusal")
        } catch (expected: UninitializedPropertyAccessException) {
        }
    }

    @Test
    fun serializerReadsTypeAndPlatformAndRejectsMissingKeys() {
        // A fragment without braces, reused inside the full objects below.
        val base = """"client_id":"c","veSdk":{},"platforms":["ios","ANDROID"]"""
        // Trial wins even when enterprise is also true.
        val trialAndEnterprise = LicenseJsonSerializer.deserialize("{$base,\"trial\":true,\"enterprise\":true}")
        assertEquals(EditorLicense.LicenseType.TRIAL, trialAndEnterprise!!.clientType)
        // The platform match ignores case: "ANDROID" counts.
        assertTrue(trialAndEnterprise.isPlatformSupported)
        val commercial = LicenseJsonSerializer.deserialize("{$base}")
        assertEquals(EditorLicense.LicenseType.COMMERCIAL, commercial!!.clientType)
        val iosOnly = LicenseJsonSerializer.deserialize("""{"client_id":"c","veSdk":{},"platforms":["ios"]}""")
        assertNotNull(iosOnly)
        assertFalse(iosOnly!!.isPlatformSupported)
        // No client_id gives null rather than a licence.
        assertNull(LicenseJsonSerializer.deserialize("""{"veSdk":{},"platforms":["Android"]}"""))
        assertNull(LicenseJsonSerializer.deserialize(""))
    }
}
