/*
 * Declares the icon, message and button resource IDs a dialog reads.
 */
package unnamed

interface DialogResources {
    val iconResId: Int

    val messageResId: Int

    val positiveTextResId: Int

    val negativeTextResId: Int
}
