/*
 * Source of the device's HardwareClass, implemented here by DetectingHardwareClassProvider.
 */
package com.fenriro.sdk.core

interface HardwareClassProvider {
    fun getHardwareClass(): HardwareClass
}
