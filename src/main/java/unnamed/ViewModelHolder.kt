/*
 * Pairs a ViewModelStore with an optional SavedStateRegistryOwner so that both travel as one
 * value. The Factory builds a holder from a ViewModelStoreOwner, and the getters return exactly
 * what was passed in.
 */
package unnamed

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelHolder(
    store: ViewModelStore,
    stateRegistry: SavedStateRegistryOwner?
) {
    /**
     * ViewModelStore of {@link ViewModel}s
     */
    private val viewModelStore: ViewModelStore
    /**
     *  [SavedStateRegistryOwner] held together with [viewModelStore]
     */
    private val savedStateRegistryOwner: SavedStateRegistryOwner?

    init {
        viewModelStore = store
        savedStateRegistryOwner = stateRegistry
    }
    /**
     * Returns [SavedStateRegistryOwner]
     */
    fun getSavedStateRegistryOwner(): SavedStateRegistryOwner? {
        return savedStateRegistryOwner;
    }

    /**
     * Returns ViewModelStore
     */
    fun getViewModelStore(): ViewModelStore {
        return viewModelStore;
    }

    /**
     * The companion is named, so Java callers reach it as ViewModelHolder.Factory.create.
     */
    companion object Factory {
        /**
         * Creates [ViewModelHolder]
         *
         * @param storeOwner [ViewModelStoreOwner]
         * @param owner Nullable [SavedStateRegistryOwner]
         */
        fun create(
            storeOwner: ViewModelStoreOwner,
            owner: SavedStateRegistryOwner?
        ): ViewModelHolder {
            // The owner's store is read once here, so the holder keeps that instance even if the
            // owner later exposes another one.
            return ViewModelHolder(
                storeOwner.viewModelStore,
                owner
            )
        }
    }
}
