/*
 * Lists portrait output sizes, each paired with a bitrate in bits per second.
 */
package com.fenriro.sdk.core

import android.util.Size

enum class ResolutionPreset(
    val size: Size,
    val bitrateBps: Int
) {
    VGA360(Size(360, 640), 1_228_800),
    VGA480(Size(480, 854), 2_048_000),
    QHD540(Size(540, 960), 2_457_600),
    HD(Size(720, 1280), 4_096_000),
    FHD(Size(1080, 1920), 6_553_600),
    UHD(Size(2160, 3840), 20_971_520);

    companion object {
        @JvmStatic
        fun findBitrate(size: Size): Int {
            // Matches on pixel count only. Size(1280, 720) finds HD's 4_096_000, and a size that
            // matches no preset gives -1.
            return values().find { preset -> preset.size.width * preset.size.height == size.width * size.height }?.bitrateBps
                ?: -1
        }
    }
}
