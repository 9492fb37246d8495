/*
 * A single yes-or-no check of whether a capability is supported.
 */
package com.fenriro.sdk.core

interface HardwareCapability {

    fun isSupported(): Boolean

}
