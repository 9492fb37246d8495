/*
 * Lists the playback states, each with an optional theme attribute for its icon;
 * USER_TRACKING_TIMELINE has none, so its value is null.
 */
package com.fenriro.sdk.veui.ui

import androidx.annotation.AttrRes
import unnamed.R.attr as AttrIds

enum class PlaybackState(@AttrRes val iconAttrResId: Int? = null) {
    PAUSED(AttrIds.pausedIcon),
    PLAYING(AttrIds.playingIcon),
    PLAYING_ALONG_WITH_EFFECT(AttrIds.playingAlongWithEffectIcon),
    USER_TRACKING_TIMELINE;
}
