/*
 * Holds an immutable slideshow configuration that is made only through the mutable Builder. Each
 * setter changes one builder field and returns the same builder, so calls can be chained. build()
 * then checks the fields and copies them into a SlideShow. size must be passed to the Builder
 * constructor. destFile and at least one of picture or slides must be set before build(), or it
 * throws IllegalArgumentException. The other fields default to animation on, debug off and
 * SCALE_BALANCED.
 */
package unnamed

import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import android.util.Pair
import android.util.Size
import java.io.File

/**
 * Slideshow description. For usage see [Builder] docs.
 */
class SlideShow private constructor(
    /**
     * Target dimensions of resulting video
     */
    val size: Size,

    /**
     * Enable debug mode
     */
    val debugEnabled: Boolean,

    /**
     * Enable animation
     */
    val animationEnabled: Boolean,

    /**
     * Path to resulting video file
     */
    val destFile: File,

    /**
     * Scale mode of source images
     */
    val scaleMode: ScaleType,

    /**
     * Series of nested images and their durations
     */
    val slides: List<Pair<ParcelFileDescriptor, Long>>?,

    /**
     * Single nested picture and its duration
     */
    val picture: Pair<Bitmap, Long>?
) {

    /**
     * Builds [SlideShow] config
     */
    data class Builder(

        /**
         * Target dimensions of resulting video
         */
        private var size: Size,

        /**
         * Enable debug mode
         */
        private var debugEnabled: Boolean = false,

        /**
         * Enable animation
         */
        private var animationEnabled: Boolean = true,

        /**
         * Path to resulting video file
         */
        private var destFile: File? = null,

        /**
         * Scale mode of source images
         */
        private var scaleMode: ScaleType = ScaleType.SCALE_BALANCED,

        /**
         * Series of nested images and their durations
         */
        private var slides: List<Pair<ParcelFileDescriptor, Long>>? = null,

        /**
         * Single nested picture and its duration
         */
        private var picture: Pair<Bitmap, Long>? = null
    ) {
        /**
         * Overrides the default of true and returns this same builder through apply, so the call
         * can be chained.
         */
        fun setAnimationEnabled(enabled: Boolean): Builder =
            apply {
                this.animationEnabled = enabled
            }

        /**
         * Builds [SlideShow]. At least one of [picture] or [slides] should be set
         */
        fun build(): SlideShow {
            // Setting both picture and slides passes this check, and both are then carried into
            // the SlideShow unchanged.
            require(picture != null || slides != null) { "SlideShow. picture or slides must be set!" }
            // Throws IllegalArgumentException when no destination was set, and otherwise narrows
            // the nullable field to a non-null File for the constructor.
            val dest = requireNotNull(destFile) { "'destDir' must be set!" }
            // Named arguments keep each value on the right field even though they are listed in a
            // different order from the constructor parameters.
            return SlideShow(
                size = size,
                debugEnabled = debugEnabled,
                destFile = dest,
                slides = slides,
                picture = picture,
                scaleMode = scaleMode,
                animationEnabled = animationEnabled
            )
        }

        /**
         * Set path to resulting video file
         */
        fun setDestFile(destFile: File): Builder =
            apply {
                // Calling this again replaces any earlier destination; only the last value reaches
                // build().
                this.destFile = destFile
            }

        /**
         * Set single nested picture and its duration
         */
        fun setPicture(bitmap: Bitmap, durationUs: Long): Builder =
            apply {
                // Replaces any earlier picture; the duration is stored as given, with no range
                // check.
                picture = Pair(bitmap, durationUs)
            }

        /**
         * Set a single slide and its duration
         */
        fun setSingleSlide(slide: Pair<ParcelFileDescriptor, Long>): Builder =
            apply {
                // Replaces any slides set before with a read-only one-element list.
                slides = listOf(slide)
            }
    }
}
