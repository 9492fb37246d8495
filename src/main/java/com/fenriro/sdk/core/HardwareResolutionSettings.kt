/*
 * Uses one preset, the hardware class's optimal resolution, for every texture role. A
 * PERF_C3_MEDIUM device, for example, gets HD for original, processed, preview, output, mask and
 * overlay alike.
 */
package com.fenriro.sdk.core

/**
 * Video rendering source sizes chosen for individual h/w classes.
 */
internal class HardwareResolutionSettings(
    hardwareClassProvider: HardwareClassProvider,
) : TextureSet {
    private val provider: HardwareClassProvider = hardwareClassProvider
    /**
     * The class is read once when the object is built. The stored provider is never asked again,
     * so later answers from it have no effect.
     */
    private val hardwareClass: HardwareClass = hardwareClassProvider.getHardwareClass()

    override val original: ResolutionPreset
        get() = hardwareClass.optimalResolution
    override val processed: ResolutionPreset
        get() = hardwareClass.optimalResolution
    override val preview: ResolutionPreset
        get() = hardwareClass.optimalResolution
    override val output: ResolutionPreset
        get() = hardwareClass.optimalResolution
    override val mask: ResolutionPreset
        get() = hardwareClass.optimalResolution
    override val overlay: ResolutionPreset
        get() = hardwareClass.optimalResolution
}
