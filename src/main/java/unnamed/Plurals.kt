/*
 * Plural resource ids of the gallery's selection counter.
 */
package unnamed

object Plurals {
    val VIDEO_SELECTION = R.plurals.video_selection
    val IMAGE_SELECTION = R.plurals.image_selection
    val MIX_SELECTION = R.plurals.mix_selection
}
