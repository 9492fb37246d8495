/*
 * Two size modes, with FIXED returned as the default by getDefault.
 */
package com.fenriro.android.sdk.camera

enum class SizeMode {
    FIXED,
    ADAPTIVE;

    companion object {
        @JvmStatic
        fun getDefault() = FIXED
    }
}
