/*
 * Empty abstract ViewModel that view models in this package extend.
 */
package com.fenriro.sdk.veui.ui

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
