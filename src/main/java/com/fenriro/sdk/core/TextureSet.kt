/*
 * Bundles six ResolutionPreset values for original, processed, preview, output, mask and overlay.
 */
package com.fenriro.sdk.core

interface TextureSet {

    val original: ResolutionPreset

    val processed: ResolutionPreset

    val preview: ResolutionPreset

    val output: ResolutionPreset

    val mask: ResolutionPreset

    val overlay: ResolutionPreset

}
