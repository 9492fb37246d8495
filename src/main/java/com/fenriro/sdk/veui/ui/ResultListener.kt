/*
 * Callback that receives the sticker effect creation parameters as a result.
 */
package com.fenriro.sdk.veui.ui

import unnamed.StickerEffectCreationParams

interface ResultListener {
    fun onResult(params: StickerEffectCreationParams)
}
