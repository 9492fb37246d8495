/*
 * The AR effects repository that works from the local store alone: the list is what the store
 * holds, an effect's data is the stored effect itself (its files are already on the device), and
 * the initial set is replaced with the masks and LUTs bundled in assets, loaded in parallel on
 * the IO dispatcher.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class InternalRepository(
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val ioDispatcher: CoroutineDispatcher
) : ArEffectsRepository {

    override fun getEffectsLiveData(): LiveData<Result<List<ArEffect>>> = localDataSource.getEffectsLiveData()

    override suspend fun getEffects(): Result<List<ArEffect>> = localDataSource.getEffectsList()

    override suspend fun getEffectData(effect: ArEffect): Result<ArEffect> = Result.Success(effect)

    override suspend fun prepareInitialEffects(): Unit = withContext(ioDispatcher) {
        val masks = async { assetEffectsProvider.loadMaskEffects() }
        val luts = async { assetEffectsProvider.loadLutsEffects() }
        localDataSource.deleteInitialEffects()
        localDataSource.saveEffects(masks.await() + luts.await())
    }
}
