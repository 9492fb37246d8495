/*
 * The ImageSegmentProvider of the editor export: the whole edited video list becomes one export
 * segment carrying the editor's effects, music and video volume, at FHD (the export provider
 * narrows it through its frame size provider), written into the export directory, outside every
 * draft, under a fresh name. An empty video list gives no segment.
 */
package unnamed

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.ResolutionPreset
import com.fenriro.sdk.ve.player.MusicEffect
import java.util.UUID

internal class ExportSessionHelper(private val exportDir: Uri) : ImageSegmentProvider {
    override fun createSegments(
        effects: Timeline,
        videos: VideoList,
        musicEffects: List<MusicEffect>?,
        videoVolume: Float,
    ): List<MediaExporter.ExportParams> {
        val destDir = videos.videos.firstOrNull()?.let { exportDir.toFile() } ?: return emptyList()
        return listOf(
            MediaExporter.ExportParams.ExportParamsBuilder(ResolutionPreset.FHD)
                .setEffects(effects)
                .setVideoList(videos)
                .setMusicEffects(musicEffects.orEmpty())
                .setVolumeVideo(videoVolume)
                .setDestDir(destDir)
                .setFileName("export_" + UUID.randomUUID())
                .build()
        )
    }
}
