/*
 * Turns edit inputs into an exported video file, optionally followed by a GIF preview. Callers
 * fill an ExportParamsBuilder, whose build checks the required fields and produces an
 * ExportParams. export then derives the output Uri from destDir, fileName and fileExt, and hands
 * the params to VideoExporter together with the injected ExportProfile. If preview params are
 * present, it passes the finished video to GifMaker and returns the Uri from makeGif instead of
 * the video's.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.ResolutionPreset
import com.fenriro.sdk.ve.player.MusicEffect
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * maskFactory is forwarded unchanged to every exportVideo call; gifMaker is used only when the
 * params carry preview settings.
 */
class MediaExporter(
    private val maskFactory: ExportProfile,
    private val gifMaker: GifMaker
) {

    /**
     * As a data class, equality and hashing cover all eleven properties; the builder never sets
     * fileExt, so built params always end in ".mp4".
     */
    data class ExportParams(
        val resolution: ResolutionPreset,
        val effects: Timeline,
        val videoList: VideoList,
        @get:JvmName("isDebugEnabled") val debugEnabled: Boolean,
        val destDir: File,
        val fileExt: String = ".mp4",
        val fileName: String,
        val volumeVideo: Float,
        val musicEffects: List<MusicEffect>,
        val extraAudioFile: Uri,
        val interactivePreviewParams: GifMaker.GifParams?
    ) {

        override fun toString(): String {
            return "Params(resolution=$resolution, effects=$effects, videoList=$videoList, " +
                "debugEnabled=$debugEnabled, destDir=$destDir, fileExt=$fileExt, fileName=$fileName, " +
                "volumeVideo=$volumeVideo, musicEffects=$musicEffects, extraAudioFile=$extraAudioFile, " +
                "interactivePreviewParams=$interactivePreviewParams)"
        }

        /**
         * Mutable holder for the values; only resolution is required up front, and the rest
         * default to false, null, 1, an empty list or Uri.EMPTY until set.
         */
        data class ExportParamsBuilder(
            private val resolution: ResolutionPreset,
            private var debugEnabled: Boolean = false,
            private var effects: Timeline? = null,
            private var videoList: VideoList? = null,
            private var fileName: String? = null,
            private var destDir: File? = null,
            private var videoNoEffects: Boolean = false,
            private var volumeVideo: Float = 1F,
            private var musicEffects: List<MusicEffect> = emptyList(),
            private var extraAudioFile: Uri = Uri.EMPTY,
            private var interactivePreviewParams: GifMaker.GifParams? = null
        ){
            fun setEffects(effects: Timeline) = apply { this.effects = effects }
            fun setVideoList(videoList: VideoList) = apply { this.videoList = videoList }
            fun setDebugEnabled(debugEnabled: Boolean) = apply { this.debugEnabled = debugEnabled }
            fun setDestDir(destDir: File) = apply { this.destDir = destDir }
            fun setFileName(fileName: String) = apply { this.fileName = fileName }
            fun setVideoNoEffects(videoNoEffects: Boolean) = apply { this.videoNoEffects = videoNoEffects }
            fun setMusicEffects(musicEffects: List<MusicEffect>) = apply { this.musicEffects = musicEffects }
            /**
             * Clamps into 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0, so an out-of-range volume
             * never reaches ExportParams.
             */
            fun setVolumeVideo(volume:Float) = apply { volumeVideo = min(1F, max(0F, volume)) }
            fun setExtraAudioFile(extraAudioTrack: Uri) = apply { extraAudioFile = extraAudioTrack }


            /**
             * Throws IllegalArgumentException for the first unset required field, checked in the
             * order effects, videoList, fileName, destDir; repeated calls build separate
             * ExportParams from the same state.
             */
            fun build(): ExportParams{
                val output = ExportParams(
                    resolution = this.resolution,
                    effects = this.effects ?: throw IllegalArgumentException("'effects' must be set!"),
                    videoList = this.videoList ?: throw IllegalArgumentException("'videoList' must be set!"),
                    debugEnabled = this.debugEnabled,
                    fileName = this.fileName ?: throw IllegalArgumentException("'fileName' must be set!"),
                    destDir = this.destDir ?: throw IllegalArgumentException("'destDir' must be set!"),
                    volumeVideo = this.volumeVideo,
                    musicEffects = this.musicEffects,
                    extraAudioFile = this.extraAudioFile,
                    interactivePreviewParams = this.interactivePreviewParams
                )

                return output
            }

            override fun toString(): String {
                return "Builder(resolution=$resolution, debugEnabled=$debugEnabled, effects=$effects, " +
                    "videoList=$videoList, fileName=$fileName, destDir=$destDir, videoNoEffects=$videoNoEffects, " +
                    "volumeVideo=$volumeVideo, musicEffects=$musicEffects, extraAudioFile=$extraAudioFile, " +
                    "interactivePreviewParams=$interactivePreviewParams)"
            }
        }

    }

    fun export(context: Context, params: ExportParams): Uri {
        // The directory path is parsed as a Uri and the file name is appended as one encoded
        // segment, e.g. destDir /data/out with fileName clip gives /data/out/clip.mp4.
        val destDirectory = Uri.parse(params.destDir.toString())
        val uri = destDirectory.buildUpon()
            .appendPath(params.fileName + params.fileExt)
            .build()

        val isExportVideoSuccess = VideoExporter.exportVideo(
            context,
            maskFactory,
            uri.toString(),
            params,
        )

        if (!isExportVideoSuccess) throw RuntimeException("Error During export")

        // The elvis applies to the whole run block, so the video Uri is returned both when no
        // preview params are set and when makeGif returns null.
        return params.interactivePreviewParams?.run {
            val videoUri = uri.toString()
            if (gifMaker.makeGif(videoUri, this)) Uri.fromFile(outputFile) else null
        }?: uri

    }
}
