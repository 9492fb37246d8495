/*
 * Loads gallery media for a mode and selection type, merges it with the items already held, and
 * publishes the album-filtered list through result as Content or Empty. loadMediaFromGallery
 * drives the flow: fetch on galleryDispatcher, rebuild items, post, then start validateResources,
 * which checks unvalidated items in the background and patches items and the posted list one at a
 * time.
 */
package unnamed

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GalleryViewModel(
    private val galleryMediaLoader: DraftSource,
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val galleryDispatcher: CoroutineDispatcher,
    private val imageValidator: ContextFactory,
    private val videoValidator: ContextFactory
) : ViewModel() {

    sealed class GalleryResult {
        object Empty : GalleryResult()

        /**
         * isAlbumChanged is true only when postFilteredItems posts for an album unlike the
         * previous one; per-item validation updates always post false.
         */
        data class Content(val isAlbumChanged: Boolean, val picturesList: List<MediaItem>) :
            GalleryResult()
    }

    private val resultData = MutableLiveData<GalleryResult>()
    val result: LiveData<GalleryResult> = resultData

    // Contains all items loaded by last querying for selected album element
    val items = mutableListOf<MediaItem>()
    /**
     * Set by loadMediaFromGallery to the previously held items whose fileUri is absent from the
     * newly loaded resources.
     */
    var selectedItems: List<MediaItem> = listOf()
    val selectedIds = mutableListOf<ParcelUuid>()

    private var selectedAlbum: GalleryAlbum? = null
    private var validationJob: Job? = null

    /**
     * Returns the posted list, or an empty list when the result is Empty or not yet set.
     */
    private fun getContentItems() = (resultData.value as? GalleryResult.Content)?.picturesList.orEmpty()

    private fun getImageResources(mode: ItemMode): List<ImageGalleryResource> = when (mode) {
        ItemMode.NORMAL, ItemMode.ADD_TO_TRIMMER -> galleryMediaLoader.templates
        ItemMode.FEATURE_BACKGROUND -> simpleMediaDataProvider.files.toSourceItems()
    }

    private fun getVideoResources(mode: ItemMode): List<VideoGalleryResource> = when (mode) {
        ItemMode.NORMAL, ItemMode.ADD_TO_TRIMMER -> galleryMediaLoader.filters
        ItemMode.FEATURE_BACKGROUND -> simpleMediaDataProvider.files.toClipItems()
    }

    /**
     * Rebuilds the posted list with the matching fileUri swapped for item and posts it with
     * isAlbumChanged false; must run on the main thread, since it sets LiveData value directly.
     */
    private fun updateItem(item: MediaItem) = getContentItems()
        .map { if (it.fileUri == item.fileUri) item else it }
        .let { resultData.value = GalleryResult.Content(false, it) }

    /**
     * Swaps only the first item with the same fileUri and does nothing when none matches.
     */
    private fun replaceItem(item: MediaItem) {
        val index = items.indexOfFirst { it.fileUri == item.fileUri }
        if (index >= 0) {
            items[index] = item
        }
    }

    private fun validateResources() {
        // Cancelling first keeps a single validation pass running at a time.
        validationJob?.cancel()
        validationJob = viewModelScope.launch(galleryDispatcher) {
            // Only items whose sourceKind is null are validated; each result goes into items and
            // onto the posted list on the main thread, which alone changes items.
            getContentItems()
                .filter { it.sourceKind == null }
                .forEach {
                    val itemEnriched = when (it) {
                        is VideoGalleryResource -> it.copy(
                            validationResult = videoValidator.validate(it.fileUri)
                        )
                        is ImageGalleryResource -> it.copy(
                            validationResult = imageValidator.validate(it.fileUri)
                        )
                        else -> throw IllegalStateException("unknown gallery resource type")
                    }
                    withContext(Dispatchers.Main) {
                        replaceItem(itemEnriched)
                        updateItem(itemEnriched)
                    }
                }
        }
    }

    private fun postFilteredItems(album: GalleryAlbum) {
        // Data class equality means an equal Child counts as unchanged; the first call, with
        // selectedAlbum still null, gives true.
        val albumChanged = selectedAlbum != album
        val data = mutableListOf<MediaItem>()
        when (album) {
            is GalleryAlbum.Parent -> {
                data.addAll(items)
            }
            is GalleryAlbum.Child -> {
                // A Child keeps only items whose fileName equals its title; a Parent keeps them
                // all.
                items
                    .filter { it.fileName == album.title }
                    .let(data::addAll)
            }
        }
        when {
            data.isNotEmpty() -> resultData.value =
                GalleryResult.Content(albumChanged, data)
            else -> resultData.value = GalleryResult.Empty
        }
    }

    fun loadMediaFromGallery(
        mode: ItemMode,
        galleryMediaType: SelectionMode,
        selectedAlbum: GalleryAlbum
    ) {
        viewModelScope.launch {
            val mediaResources = withContext(galleryDispatcher) {
                when (galleryMediaType) {
                    SelectionMode.VIDEO -> getVideoResources(mode)
                    SelectionMode.IMAGE -> getImageResources(mode)
                    else -> galleryMediaLoader.buildItems(galleryMediaType.mediaTypes)
                }
            }
            ArrayList(items)
                .filter { holder -> mediaResources.none { it.fileUri == holder.fileUri } }
                .let { selectedItems = it }

            // Fill new items gallery list with all data loaded
            val list = mutableListOf<MediaItem>()
            // Example: items holds A and B, resources are A2 and C with A2 sharing A's fileUri;
            // the list becomes A, C, keeping A's earlier validation, and selectedItems becomes B.
            mediaResources.forEach { instance ->
                val holder = items.firstOrNull { it.fileUri == instance.fileUri }
                if (holder != null) {
                    list.add(holder)
                } else {
                    list.add(instance)
                }
            }

            // Replace the items list and
            // then post data for UI
            items.replaceContents(list)
            // Posted before selectedAlbum is updated so albumChanged compares against the previous
            // album; validation then reads this posted list.
            postFilteredItems(selectedAlbum)

            // As background process validates media item
            validateResources()

            this@GalleryViewModel.selectedAlbum = selectedAlbum
        }
    }

    /**
     * Clears and refills the same list instance instead of replacing it.
     */
    fun setSelectedIds(list: List<ParcelUuid>) {
        selectedIds.clear()
        selectedIds.addAll(list)
    }

}
