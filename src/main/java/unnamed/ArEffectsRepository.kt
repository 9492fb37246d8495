/*
 * Source of the AR effects: the stored list as LiveData, a refresh from the catalogue, the download
 * of one effect, and the first fill from the bundled effects (BackendArEffectsRepository implements
 * it).
 */
package unnamed

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result

interface ArEffectsRepository {
    fun getEffectsLiveData(): LiveData<Result<List<ArEffect>>>
    suspend fun getEffects(): Result<List<ArEffect>>
    suspend fun getEffectData(effect: ArEffect): Result<ArEffect>
    suspend fun prepareInitialEffects()
}
