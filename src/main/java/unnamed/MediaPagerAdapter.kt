/*
 * Feeds a ViewPager2 one gallery page per entry of mediaTypes, in list order, so that list both
 * sets the page count and decides what each page shows. ViewPager2 calls createFragment for each
 * position and keeps page state through the given FragmentManager and Lifecycle.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MediaPagerAdapter(
    private val mode: ItemMode,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val videoQuality: Int,
    private val imageQuality: Int,
    val mediaTypes: List<MediaType>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = mediaTypes.size

    override fun createFragment(position: Int): Fragment {
        val mediaType = mediaTypes[position]

        // Each page gets the shared mode plus its own quality and selection mode; for example,
        // mediaTypes [Image, Video] makes page 0 use imageQuality with IMAGE and page 1 use
        // videoQuality with VIDEO.
        val galleryArgs =
            when (mediaType) {
                MediaType.Video -> {
                    GalleryArgs(
                        mode,
                        videoQuality,
                        galleryMediaType = SelectionMode.VIDEO
                    )
                }
                MediaType.Image -> {
                    GalleryArgs(
                        mode,
                        imageQuality,
                        galleryMediaType = SelectionMode.IMAGE
                    )
                }
            }

        return GalleryFragment.newInstance(galleryArgs)
    }
}
