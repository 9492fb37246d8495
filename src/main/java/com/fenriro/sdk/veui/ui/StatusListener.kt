/*
 * Callbacks that toggle a loading state and show a message by string resource.
 */
package com.fenriro.sdk.veui.ui

import androidx.annotation.StringRes

interface StatusListener {
    fun setLoading(active: Boolean)

    fun showMessage(@StringRes messageResId: Int)
}
