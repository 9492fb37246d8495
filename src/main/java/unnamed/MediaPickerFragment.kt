/*
 * The app's media picker, asked for under "mediaDataProvider" by the camera and the trimmer: it
 * opens the SDK's gallery (GalleryFragment2) over the host's screen, in the mode, for the media
 * types and up to the number of items the request's extras name. The gallery hands the picked
 * files to the host activity, its GalleryResultHandler.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.ui.DialogNavigator
import java.lang.ref.WeakReference

class MediaPickerFragment : HostedComponent<List<Uri>, Fragment> {

    override fun prepareState(context: Context, extras: Bundle): HostedComponent.UiState<List<Uri>> =
        HostedComponent.UiState.RequestUi(Intent().putExtras(extras))

    override fun dispatchIntent(hostComponent: WeakReference<Fragment>, intent: Intent, onReady: (List<Uri>) -> Unit) {
        val navigator = hostComponent.get()?.activity as? DialogNavigator ?: return
        navigator.showFragment(GalleryFragment2.newInstance(galleryArgs(intent)), "GalleryFragment2")
    }

    /**
     * The trimmer's request carries GalleryArgs (its mode, media types and item limit); the
     * camera's names the mode alone, and the gallery then offers videos and images.
     */
    private fun galleryArgs(intent: Intent): GalleryPagerArgs {
        val args = intent.getParcelableExtra<GalleryArgs>("GALLERY_ARGS")
            ?: return GalleryPagerArgs(mode = intent.getSerializableExtra(ItemBundleFactory.EXTRA_MODE) as? ItemMode ?: ItemMode.NORMAL)
        val types = args.galleryMediaType.mediaTypes
        return GalleryPagerArgs(
            supportsVideo = MediaType.Video in types,
            maxVideoItems = args.maxSelectedItems,
            supportsImage = MediaType.Image in types,
            maxImageItems = args.maxSelectedItems,
            mode = args.mode
        )
    }
}
