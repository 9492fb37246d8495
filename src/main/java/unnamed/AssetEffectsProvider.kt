/*
 * Lists the bundled LUT and mask assets on the IO dispatcher and turns each one into an ArEffect
 * record. Each record gets a Uri under a directory from the resource manager, and that Uri is
 * registered against a path resolved by the assets manager. Either loader returns an empty list
 * when its asset folder cannot be listed.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

class AssetEffectsProvider(
    private val context: Context,
    private val resourceManager: ArEffectsResourceManager,
    private val assetsManager: ArEffectsAssetsManager,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun loadLutsEffects(): List<ArEffect> = withContext(ioDispatcher) {
        context.assets.list("bnb-resources/luts")
            ?.asList()
            ?.map { name ->
                val fileName = File(name).nameWithoutExtension
                // The Uri is parsed from a plain file-system path, so appended segments extend
                // that path. The asset name keeps its extension.
                val lutsDir = Uri.parse(resourceManager.lutsDirectory().absolutePath)
                val lutUri = lutsDir.buildUpon().appendPath(name).build()
                // The preview is looked up by the lowercased name without extension. When no match
                // is found, previewUri stays null.
                val idName = fileName.lowercase(Locale.getDefault())
                val resId = context.getResourceId(idName, "drawable")
                val previewUri = resId?.let { context.buildResourceUri(it) }

                val lutPath = assetsManager.resolveLutPath(name)

                resourceManager.register(lutUri, lutPath)

                ArEffect(
                    fileName.hashCode(),
                    fileName,
                    lutUri.toString(),
                    previewUri?.toString(),
                    null,
                    true,
                    1000,
                )
            }
            ?: emptyList()
    }

    suspend fun loadMaskEffects(): List<ArEffect> = withContext(ioDispatcher) {
        context.assets.list("bnb-resources/effects")
            ?.asList()
            ?.map { name ->
                val arEffectDir = Uri.parse(resourceManager.effectsDirectory().absolutePath)
                    .buildUpon()
                    .appendPath(name)
                    .build()
                val effectUri = arEffectDir
                // Each mask's preview is expected as preview.png inside that effect's own
                // directory.
                val previewUri = arEffectDir.buildUpon().appendPath("preview.png").build()

                // The directory named by the Uri string is created before registration. mkdirs
                // leaves an existing directory unchanged.
                File(effectUri.toString()).mkdirs()

                val effectPath = assetsManager.resolveEffectPath(name)

                resourceManager.register(effectUri, effectPath)

                ArEffect(
                    name.hashCode(),
                    name,
                    effectUri.toString(),
                    previewUri.toString(),
                    null,
                    true,
                    1001,
                )
            }
            ?: emptyList()
    }

}
