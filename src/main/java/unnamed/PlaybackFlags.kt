/*
 * Supplies playback flags that implementers can override. Every flag defaults to false except
 * isSelected, which defaults to true, and DefaultPlaybackFlags keeps every default.
 */
package unnamed

interface PlaybackFlags {
    val isMuted: Boolean
        get() = false

    val isLooping: Boolean
        get() = false

    val isReversed: Boolean
        get() = false

    val isHidden: Boolean
        get() = false

    val isLocked: Boolean
        get() = false

    val isSelected: Boolean
        get() = true

    val isVisible: Boolean
        get() = false

    object DefaultPlaybackFlags : PlaybackFlags
}
