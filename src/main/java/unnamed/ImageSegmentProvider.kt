/*
 * Defines how effects, a video list, optional music effects and the video sound volume become a
 * list of export parameters.
 */
package unnamed

import com.fenriro.sdk.ve.player.MusicEffect

internal interface ImageSegmentProvider {
     fun createSegments(
        effects: Timeline,
        videos: VideoList,
        musicEffects: List<MusicEffect>?,
        videoVolume: Float,
    ): List<MediaExporter.ExportParams>
}
