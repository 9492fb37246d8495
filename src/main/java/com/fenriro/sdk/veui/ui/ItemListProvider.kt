/*
 * Supplies a list of Appearance items on request.
 */
package com.fenriro.sdk.veui.ui

import unnamed.Appearance

internal interface ItemListProvider {
    fun getItems(): List<Appearance>
}
