/*
 * Music effects and the video volume, passed together into export segment creation.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.ve.player.MusicEffect

data class ExportMusicParams(
    val musicEffects: List<MusicEffect>,
    val videoVolume: Float
)
