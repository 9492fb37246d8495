/*
 * Exposes a list of FontItem entries to code that reads them.
 */
package com.fenriro.sdk.veui.ui

import unnamed.FontItem

internal interface ItemSource {

    val items: List<FontItem>
}
