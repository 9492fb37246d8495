/*
 * Asks the view model's checkable thumbs holder to prepare its resources.
 */
package unnamed

class PrepareResourcesCoroutine(private val viewModel: CameraViewModel) {
    suspend fun run() {
        viewModel.checkableThumbsHolder.prepareResources()
    }
}
