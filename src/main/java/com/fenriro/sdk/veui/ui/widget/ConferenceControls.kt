/*
 * Lists what a conference control widget must support: start, connect with success and error
 * callbacks, disconnect, user role and parameters. Appearance updates default to doing nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import unnamed.Appearance
import unnamed.StoryElement
import unnamed.ToggleListener
import unnamed.UserRole

internal interface ConferenceControls {
    fun start()

    fun connect(onSuccess: () -> Unit, onError: (String) -> Unit)

    fun disconnect()

    var userRole: UserRole

    fun setOnInteractionReadyListener(callback: ToggleListener)

    var params: StoryElement

    fun setAppearanceParams(params: Appearance) {
        //no-op
    }
}
