/*
 * Single hook that receives an Android Context for initialization.
 */
package com.fenriro.sdk.core

import android.content.Context

interface ContextInitializer {

    fun initialize(context: Context)

}
