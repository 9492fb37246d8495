/*
 * Declares navigation to a fragment under an optional tag, or to an object effect of a given
 * class.
 */
package com.fenriro.sdk.veui.ui

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass
import unnamed.ObjectEffect

interface DialogNavigator {

    fun showFragment(fragment: Fragment, tag: String?)

    fun navigateTo(effectClass: KClass<out ObjectEffect>, effect: ObjectEffect?)
}
