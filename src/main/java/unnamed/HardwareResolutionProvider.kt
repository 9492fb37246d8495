/*
 * Maps a device performance class to one resolution, and every accessor returns that same value,
 * so the result never varies by call.
 */
package unnamed

import com.fenriro.sdk.core.ResolutionPreset as c0
import com.fenriro.sdk.core.HardwareClass as j
import com.fenriro.sdk.core.TextureSet as t

/**
 * Resolution provider based on hardware class
 */
class HardwareResolutionProvider(private val hardwareClass: j) :
    t {

    override val original: c0 get() {
        return resolveResolution()
    }

    override val processed: c0 get() {
        return resolveResolution()
    }

    override val preview: c0 get() {
        return resolveResolution()
    }

    override val output: c0 get() {
        return resolveResolution()
    }

    override val mask: c0 get() {
        return resolveResolution()
    }

    override val overlay: c0 get() {
        return resolveResolution()
    }

    private fun resolveResolution(): c0 {
        // The three lowest classes map to VGA360 and the three highest to HD; for example,
        // PERF_C2_LOW gives VGA360 and PERF_C3_MEDIUM gives HD.
        return when (hardwareClass) {
            j.PERF_C0_NOT_SUPPORTED,
            j.PERF_C1_LOWEST,
            j.PERF_C2_LOW -> c0.VGA360
            j.PERF_C3_MEDIUM,
            j.PERF_C4_HIGH,
            j.PERF_C5_HIGHEST -> c0.HD
        }
    }
}
