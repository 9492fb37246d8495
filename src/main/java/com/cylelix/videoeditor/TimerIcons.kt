/*
 * Icons of the camera timer states.
 */
package com.cylelix.videoeditor

import com.cylelix.shortvideoapp.R

object TimerIcons {
    val NO_DELAY = R.drawable.timer_no_delay
    val DELAY_3_SEC = R.drawable.timer_delay_3_sec
}
