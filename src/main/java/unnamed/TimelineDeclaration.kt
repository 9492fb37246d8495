/*
 * Declares a timeline's tracks, source, settings and video track, deriving emptiness from the
 * track list alone.
 */
package unnamed

internal interface TimelineDeclaration : DeclarationDescriptor {
    val tracks: List<ScopedStoreOwner>

    val timelineSource: FqName

    val settings: EffectScope

    val videoTrack: Declaration

    /**
     * True when the timeline has no tracks.
     */
    val isEmpty: Boolean
        get() = tracks.isEmpty()
}
