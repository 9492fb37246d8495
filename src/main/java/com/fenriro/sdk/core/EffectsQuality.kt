package com.fenriro.sdk.core

/**
 * Enumeration that defines discrete levels of performance for VFX/effects.
 */
enum class EffectsQuality {
    /** Very low-end devices, masks functionality is not supported */
    EFFECTS_L0_NO_MASK,

    /** Low-end devices */
    EFFECTS_L1_LOW,

    /** Medium devices */
    EFFECTS_L2_MEDIUM,

    /** High-end devices */
    EFFECTS_L3_HIGH
}
