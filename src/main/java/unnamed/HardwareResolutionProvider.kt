/*
 * Maps a device performance class to one resolution, and every accessor returns that same value,
 * so the result never varies by call.
 */
package unnamed

import com.fenriro.sdk.core.ResolutionPreset
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.TextureSet

/**
 * Resolution provider based on hardware class
 */
class HardwareResolutionProvider(private val hardwareClass: HardwareClass) :
    TextureSet {

    override val original: ResolutionPreset get() {
        return resolveResolution()
    }

    override val processed: ResolutionPreset get() {
        return resolveResolution()
    }

    override val preview: ResolutionPreset get() {
        return resolveResolution()
    }

    override val output: ResolutionPreset get() {
        return resolveResolution()
    }

    override val mask: ResolutionPreset get() {
        return resolveResolution()
    }

    override val overlay: ResolutionPreset get() {
        return resolveResolution()
    }

    private fun resolveResolution(): ResolutionPreset {
        // The three lowest classes map to VGA360 and the three highest to HD; for example,
        // PERF_C2_LOW gives VGA360 and PERF_C3_MEDIUM gives HD.
        return when (hardwareClass) {
            HardwareClass.PERF_C0_NOT_SUPPORTED,
            HardwareClass.PERF_C1_LOWEST,
            HardwareClass.PERF_C2_LOW -> ResolutionPreset.VGA360
            HardwareClass.PERF_C3_MEDIUM,
            HardwareClass.PERF_C4_HIGH,
            HardwareClass.PERF_C5_HIGHEST -> ResolutionPreset.HD
        }
    }
}
