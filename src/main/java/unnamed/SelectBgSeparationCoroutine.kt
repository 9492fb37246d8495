/*
 * Selects the given content item in the view model's checkable thumbs holder.
 */
package unnamed

class SelectBgSeparationCoroutine(private val viewModel: CameraViewModel, private val item: ContentItem) {
    suspend fun run() {
        viewModel.checkableThumbsHolder.select(item)
    }
}
