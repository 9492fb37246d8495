/*
 * Loads albums for a parent title on the view model's coroutine scope and sorts them by item
 * count, largest first. It exposes the list and the current selection as read-only LiveData.
 * selectAlbum replaces the selection directly.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class GalleryPagerViewModel(
    private val galleryMediaLoader: DraftSource,
    val draftsContentProvider: HostedComponent<Draft, FragmentActivity>,
    val draftConfig: SaveMode
) : ViewModel() {

    private val albumsMutable = MutableLiveData<List<GalleryAlbum>>(emptyList())
    private val selectedAlbumMutable = MutableLiveData<GalleryAlbum>()

    val albums: LiveData<List<GalleryAlbum>> = albumsMutable
    val selectedAlbum: LiveData<GalleryAlbum> = selectedAlbumMutable

    /**
     * Asks the loader for every MediaType value, so no kind of media is filtered out. The launched
     * job is cancelled when the view model is cleared.
     */
    fun prepareMediaData(parentAlbumTitle: String) {
        viewModelScope.launch(EmptyCoroutineContext) {
            val result = galleryMediaLoader
                .findItems(
                    parentAlbumTitle,
                    MediaType.values().toList()
                )
                .sortedByDescending { it.itemsCount }

            albumsMutable.postValue(result)
            // Keep the current selection, otherwise fall back to the largest album
            (selectedAlbumMutable.value ?: result.firstOrNull())?.let { selectedAlbumMutable.postValue(it) }
        }
    }

    /**
     * Sets the value synchronously, so it must run on the main thread. A later prepareMediaData
     * keeps this album.
     */
    fun selectAlbum(selectedAlbum: GalleryAlbum) {
        selectedAlbumMutable.value = selectedAlbum
    }
}
