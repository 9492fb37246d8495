/*
 * Holds the one process-wide license built from a token and answers feature and expiry checks
 * against it. initialize loads the native library, passes it the token, reads back JSON and parses
 * it with LicenseJsonSerializer. doWhenInitialized uses the same mutex, so each action either runs
 * at once or is queued and later run by initialize.
 */
package com.fenriro.sdk.token.storage.license

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Date

object EditorLicenseManager {

    /**
     * Set only by a successful initialize; reading it earlier through getLicense throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var license: EditorLicense

    @Volatile
    private var whenInitializedCallbacks = emptyList<suspend (EditorLicense) -> Unit>()

    private val mutex = Mutex()

    @JvmStatic
    fun isPostProcessingEffectAllowed(effectId: Long): Boolean {
        return getLicense().postProcessingEffects.contains(effectId)
    }

    @JvmStatic
    fun isTimeBombExpired(): Boolean {
        val currentDate = Date()
        val timeBombInfo = getLicense().timeBombInfo ?: return false
        // Both bounds are local midnight, so any time after the end day's midnight counts as
        // expired.
        return currentDate < timeBombInfo.begin || currentDate > timeBombInfo.end
    }

    suspend fun doWhenInitialized(action: suspend (EditorLicense) -> Unit) {
        mutex.withLock {
            if (isInitialized()) {
                action(getLicense())
            } else {
                whenInitializedCallbacks += action
            }
        }
    }

    fun getLicense(): EditorLicense {
        return this::license.get()
    }

    suspend fun initialize(token: String) {
        mutex.withLock {
            // Once a license is set, later calls do nothing and their token is ignored.
            if (!isInitialized()) {
                Log.d(TAG, "Init license")
                // Loaded before the CppProxy calls, which need the native methods bound.
                System.loadLibrary("native-token-storage-sdk")
                CppProxy.initialize(token)
                val rawTokenJson = CppProxy.getRawValue()
                Log.d(TAG, "Raw token json: $rawTokenJson")
                val license = LicenseJsonSerializer.deserialize(rawTokenJson) ?: throw Error("The token is not compatible with Fenriro Video Editor SDK")
                Log.d(TAG, "Result licence: $license")
                // If this throws, the license stays unset and queued callbacks stay queued.
                require(license.isPlatformSupported) { "License does not include this platform" }
                this.license = license
                // Runs in registration order while the mutex is still held.
                whenInitializedCallbacks.forEach { callback ->
                    callback(license)
                }
                whenInitializedCallbacks = emptyList()
            }
        }
    }

    fun isInitialized(): Boolean {
        return this::license.isInitialized
    }

    private const val TAG = "EditorLicenseManager"

    private object CppProxy {

        external fun initialize(token: String)

        external fun getRawValue(): String
    }
}
