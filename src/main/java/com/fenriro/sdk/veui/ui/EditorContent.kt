/*
 * What the editor holds: its music effects and its videos.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.ve.player.MusicEffect
import unnamed.VideoRecord

data class EditorContent(
    val musicEffects: List<MusicEffect>,
    val videos: List<VideoRecord>
)
