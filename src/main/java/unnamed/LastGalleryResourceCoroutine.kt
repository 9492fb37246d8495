/*
 * Returns the URI of the view model's last media resource.
 */
package unnamed

class LastGalleryResourceCoroutine(private val viewModel: CameraViewModel) {

    suspend operator fun invoke() = viewModel.lastMediaResourceProvider.getUri()
}
