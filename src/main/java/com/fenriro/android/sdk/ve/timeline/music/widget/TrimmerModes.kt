/*
 * Drag modes of MediaTrimmerView, fixed on touch down for one gesture: no drag, the left pointer,
 * the right pointer, or the player cursor. Callers compare MediaTrimmerView.mode against them
 * (1 is the left pointer and 2 the right one).
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

const val NONE = 0
const val SELECT_LEFT = 1
const val SELECT_RIGHT = 2
const val SELECT_CURSOR = 3
