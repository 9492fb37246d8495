/*
 * Dimensions of the video-editor widgets.
 */
package com.cylelix.videoeditor

import com.cylelix.shortvideoapp.R

object Dimens {
    val pulseSize = R.dimen.pulse_size
}
