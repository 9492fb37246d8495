/*
 * Lists what a conference control widget must support: start, connect with success and error
 * callbacks, disconnect, user role and parameters. Appearance updates default to doing nothing.
 */
package com.fenriro.sdk.veui.ui.widget

import unnamed.Appearance
import unnamed.StoryElement
import unnamed.ToggleListener
import unnamed.UserRole
import unnamed.b55
import unnamed.m55

interface ConferenceControls {
    fun start()

    fun connect(onSuccess: b55<Unit>, onError: m55<String, Unit>)

    fun disconnect()

    fun setUserRole(role: UserRole)

    fun setOnInteractionReadyListener(callback: ToggleListener?)

    fun setParams(params: StoryElement?)

    fun getParams(): StoryElement?

    fun setAppearanceParams(params: Appearance) {
        //no-op
    }
}
