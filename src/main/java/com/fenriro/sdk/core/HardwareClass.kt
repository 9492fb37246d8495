/*
 * Ranks devices into performance classes, each paired with an output resolution and an effects
 * quality level. The three lowest classes share VGA360, and the bottom two map to
 * EFFECTS_L0_NO_MASK.
 */
package com.fenriro.sdk.core

enum class HardwareClass(
    val optimalResolution: ResolutionPreset,
    val effectsClass: EffectsQuality
) {
    PERF_C0_NOT_SUPPORTED(ResolutionPreset.VGA360, EffectsQuality.EFFECTS_L0_NO_MASK),
    PERF_C1_LOWEST(ResolutionPreset.VGA360, EffectsQuality.EFFECTS_L0_NO_MASK),
    PERF_C2_LOW(ResolutionPreset.VGA360, EffectsQuality.EFFECTS_L1_LOW),
    PERF_C3_MEDIUM(ResolutionPreset.HD, EffectsQuality.EFFECTS_L2_MEDIUM),
    PERF_C4_HIGH(ResolutionPreset.FHD, EffectsQuality.EFFECTS_L2_MEDIUM),
    PERF_C5_HIGHEST(ResolutionPreset.FHD, EffectsQuality.EFFECTS_L3_HIGH)
}
