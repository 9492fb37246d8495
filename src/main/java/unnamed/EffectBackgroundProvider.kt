/*
 * Turns the user's chosen background content into effect commands. A video or picture is first
 * resolved to a local file in the cache's bg_sources folder, then sent as setBgVideo or
 * setBgTexture. An empty selection falls back to a default texture inside the effects storage
 * directory. Only video gets play and pause commands; any other params type or content yields an
 * empty list, so callers can run all three builders without checking.
 */
package unnamed

import android.content.Context
import androidx.core.net.toFile
import androidx.core.net.toUri
import org.json.JSONObject

//效果类，用于处理背景图片和视频
class EffectBackgroundProvider(
    private val context: Context,
    override val effectInfo: ArEffectInfo,
    private val storageEffectsDir: String,
    private val cacheManager: FileCacheManager
) : EffectState() {

    override fun buildCommands(params: EffectParams): List<com.fenriro.sdk.core.EffectPlayerActionData> {
        if (params !is EffectParams.Content) {
            return emptyList()
        }
        return when (params.content) {
            is VideoItem -> {
                // A cached file with the same display name is reused; only on a miss is the source
                // Uri copied in, so two items sharing a display name share one file.
                val sourceFileUri = cacheManager.findFile("bg_sources", params.content.displayName)?.toUri()
                    ?: cacheManager.copyToFile("bg_sources", params.content.fileUri, params.content.displayName)

                // The rotation falls back to 0 when no frame reader can be created for the file.
                val videoRotation = VideoMetadataReader.Factory.create(context, sourceFileUri)?.rotation ?: 0

                listOf(
                    com.fenriro.sdk.core.EffectPlayerActionData("setBgVideo", sourceFileUri.toFile().path),
                    com.fenriro.sdk.core.EffectPlayerActionData("rotateBg", videoRotation.toString())
                )
            }
            is Picture -> {
                // On a cache miss a picture is saved as JPEG rather than copied byte for byte.
                val sourceFileUri = cacheManager.findFile("bg_sources", params.content.displayName)?.toUri()
                    ?: cacheManager.saveAsJpeg("bg_sources", params.content.fileUri, params.content.displayName)
                listOf(com.fenriro.sdk.core.EffectPlayerActionData("setBgTexture", sourceFileUri.toFile().path))
            }
            is EmptyFile -> {
                val bgPath = "$storageEffectsDir/Background/default_tex.png"
                listOf(com.fenriro.sdk.core.EffectPlayerActionData("setBgTexture", bgPath))
            }
        }
    }

    override fun buildPlayCommands(params: EffectParams): List<com.fenriro.sdk.core.EffectPlayerActionData> {
        if (params !is EffectParams.Content) {
            return emptyList()
        }
        return when (params.content) {
            is VideoItem -> {
                listOf(com.fenriro.sdk.core.EffectPlayerActionData("playVideo", JSONObject().toString()))
            }
            else -> emptyList()
        }
    }

    override fun buildPauseCommands(params: EffectParams): List<com.fenriro.sdk.core.EffectPlayerActionData> {
        if (params !is EffectParams.Content) {
            return emptyList()
        }
        return when (params.content) {
            is VideoItem -> {
                listOf(com.fenriro.sdk.core.EffectPlayerActionData("pauseVideo", JSONObject().toString()))
            }
            else -> emptyList()
        }
    }
}
