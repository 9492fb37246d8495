/*
 * Keeps a local store of AR effects in step with a remote list and with bundled asset effects.
 * getEffects fetches the remote list, merges it with the stored records, saves the result and
 * returns the store's list read back after saving. getEffectData downloads one effect, attaches a
 * preview and stores it. prepareInitialEffects replaces the initial set with masks and LUTs loaded
 * in parallel on the IO dispatcher.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.io.File

class BackendArEffectsRepository internal constructor(
    private val remoteDataSource: EffectsRemoteDataSource,
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val effectsPreviewManager: ArEffectsDirectoryManager,
    private val ioDispatcher: CoroutineDispatcher
) : ArEffectsRepository {

    override fun getEffectsLiveData(): LiveData<Result<List<ArEffect>>> = localDataSource.getEffectsLiveData()

    override suspend fun getEffects(): Result<List<ArEffect>> {
        try {
            // Any non-success remote result is returned unchanged, so a failed fetch leaves the
            // stored list as it was.
            val remoteEffects = when (val result = remoteDataSource.getEffectsList()) {
                is Result.Success -> result.data
                else -> return result
            }

            val newList = when (val result = localDataSource.getEffectsList()) {
                is Result.Success -> {
                    // Starting from the remote list, each stored record with an eTag either
                    // replaces its remote entry or is removed.
                    val newList = remoteEffects.toMutableList()
                    for (loc in result.data) {
                        // local effects without an eTag are always kept
                        if (loc.eTag == null) {
                            newList.add(loc)
                        } else {
                            val index = newList.indexOfFirst { it.name == loc.name }
                            if (index == -1) {
                                // A stored effect that no longer appears remotely loses both its
                                // files and its record.
                                removeEffectDir(loc)
                            } else {
                                // Only an equal eTag keeps the stored record; if remote "a" has
                                // tag 2 and stored "a" has tag 1, the remote entry stays.
                                if (newList[index].eTag == loc.eTag) {
                                    newList[index] = loc
                                }
                            }
                        }
                    }
                    newList
                }
                else -> return result
            }

            localDataSource.saveEffects(newList)
        } catch (e: Exception) {
            Log.w("BackendEffectsRepo", e)
            return Result.Error(e)
        }
        // The list is read back after saving, so the caller gets the stored form.
        return localDataSource.getEffectsList()
    }

    override suspend fun getEffectData(effect: ArEffect): Result<ArEffect> {
        return when (val result = remoteDataSource.getEffectData(effect.uri)) {
            is Result.Success -> {
                // The returned data is the effect's new uri, and the preview is derived from it.
                val uri = result.data
                val updatedEffect = effect.copy(
                    uri = uri,
                    preview = effectsPreviewManager.getPreview(uri)
                )
                localDataSource.saveEffect(updatedEffect)
                Result.Success(updatedEffect)
            }
            else -> result as Result.Error
        }
    }

    override suspend fun prepareInitialEffects(): Unit = withContext(ioDispatcher) {
        val masks = async { assetEffectsProvider.loadMaskEffects() }
        val luts = async { assetEffectsProvider.loadLutsEffects() }
        // The stale initial effects are deleted while both loads run; masks and LUTs are then
        // saved together in one call.
        localDataSource.deleteInitialEffects()
        localDataSource.saveEffects(masks.await() + luts.await())
    }

    private suspend fun removeEffectDir(effect: ArEffect): Unit = withContext(ioDispatcher) {
        val effectDstDir = File(effect.uri)
        if (effectDstDir.exists()) {
            // If deletion fails, the record stays, so the next getEffects finds it again and
            // retries.
            if (effectDstDir.deleteRecursively()) {
                localDataSource.deleteEffect(effect)
            }
        } else {
            // nothing to delete on disk, only the stored record is removed
            localDataSource.deleteEffect(effect)
        }
    }
}
