/*
 * Watches the external image, video and files MediaStore collections and calls onMediaChanged on
 * the ClockSource listener whenever any of them changes. register attaches one shared observer to
 * all three URIs, with descendants included. unregister detaches it and then also fires
 * onMediaChanged once more.
 */
package unnamed

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore

internal class MediaStoreObserverSource(private val context: Context,private val listener: ClockSource) : PlayerComponent {
    /**
     * Handler() binds the callbacks to the looper of the constructing thread, so this must be
     * built on a thread with a Looper.
     */
    private val observer = MediaChangeObserver(Handler())

    companion object {
        private val VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        private val IMAGE_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        private val FILES_URI: Uri = MediaStore.Files.getContentUri("external")
    }

    override fun register() {
        context.contentResolver.registerContentObserver(IMAGE_URI, true, observer)
        context.contentResolver.registerContentObserver(VIDEO_URI, true, observer)
        context.contentResolver.registerContentObserver(FILES_URI, true, observer)
    }

    override fun unregister() {
        context.contentResolver.unregisterContentObserver(observer)
        listener.onMediaChanged()
    }

    inner class MediaChangeObserver(handler: Handler) : ContentObserver(handler) {
        /**
         * Changes this app makes itself are reported too.
         */
        override fun deliverSelfNotifications() = true

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            listener.onMediaChanged()
        }
    }
}
