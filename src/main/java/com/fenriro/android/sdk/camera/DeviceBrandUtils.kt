/*
 * Device brand checks, exposed to Java as static methods of DeviceBrandUtils.
 */
@file:JvmName("DeviceBrandUtils")

package com.fenriro.android.sdk.camera

import android.os.Build
import java.util.Locale

/**
 * True when the manufacturer or the brand, lowercased with the English locale, contains name; name
 * must therefore be lowercase.
 */
private fun hasBrand(name: String) =
    Build.MANUFACTURER?.lowercase(Locale.ENGLISH)?.contains(name) == true
            || Build.BRAND?.lowercase(Locale.ENGLISH)?.contains(name) == true

fun isSamsung() = hasBrand("samsung")
fun isXiaomi() = hasBrand("xiaomi")
