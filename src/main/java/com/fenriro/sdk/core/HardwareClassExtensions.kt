/*
 * Returns false only for classes whose effects level is EFFECTS_L0_NO_MASK.
 */
package com.fenriro.sdk.core

fun HardwareClass.supportsEffects(): Boolean {
    return effectsClass != EffectsQuality.EFFECTS_L0_NO_MASK
}
