/*
 * Stores Draft items and exposes the full list and the current draft as StateFlows. delete, copy
 * and getStorageProvider act on the current draft when no argument is given.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

interface ItemRepository
{
    fun getStorageProvider(draft: Draft = currentFlow.value): OutputDirectories

    val itemsFlow: StateFlow<List<Draft>>
    val currentFlow: StateFlow<Draft>

    val current: Draft

    fun insert(draft: Draft)
    fun delete(draft: Draft = currentFlow.value)

    fun update(draft: Draft)
    fun copy(draft: Draft = currentFlow.value): Draft
}
