/*
 * Holds the AR effects repository the camera and editor read, and fills it with the bundled
 * effects as soon as it is built (ArEffectsModuleHolder builds it when Koin starts).
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CompositeRepository(
    internalRepository: ArEffectsRepository,
    ioDispatcher: CoroutineDispatcher
) {
    val repository: ArEffectsRepository = internalRepository

    init {
        CoroutineScope(SupervisorJob() + ioDispatcher).launch { repository.prepareInitialEffects() }
    }
}
