/*
 * Notified with an effect's path once that effect is activated.
 */
package com.fenriro.sdk.core

interface EffectActivationListener {

    fun onEffectActivated(path: String)

}
