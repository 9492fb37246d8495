/*
 * Tells whether two states of a sticker effect show the same picture: same file, same resolution
 * flag and same size. BoardView reloads a sticker's image only when they are not equivalent.
 */
package unnamed

object StickerEffectComparator {

    fun areEquivalent(first: ObjectEffect.StickerEffect, second: ObjectEffect.StickerEffect): Boolean =
        first.uri == second.uri &&
            first.isHiRes == second.isHiRes &&
            first.coordinatesParams.width == second.coordinatesParams.width &&
            first.coordinatesParams.height == second.coordinatesParams.height
}
