/*
 * Defines how effects, a video list, optional music effects and a speed become a list of export
 * parameters.
 */
package unnamed

import com.fenriro.sdk.ve.player.MusicEffect

internal interface ImageSegmentProvider {
     fun createSegments(
        effects: Effects,
        videoList: VideoList,
        musicEffects: List<MusicEffect>?,
        speed: Float,
    ): List<MediaExporter.ExportParams>
}
