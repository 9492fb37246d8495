/*
 * Manages picking a cover image for a video export, either from a frame of the export's videos or
 * from an imported gallery photo; the chosen result reaches observers as a Uri inside coverState.
 * startFrameLoading opens a descriptor for each video and starts a loader thread. Frames come back
 * through the listener callbacks on a worker thread, are saved through sessionHelper, and are
 * posted to coverState. importPhoto copies a validated photo into the cache, and
 * applyExternalPhoto turns it into the result. attachSurface builds the player, and release, also
 * run from onCleared, stops both the loader and the player.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.SurfaceHolder
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

internal class CoverImageViewModel(
    private val context: Context,
    private val maskRendererFactory: ExportProfile,
    private val sessionHelper: ExportStorage,
    private val exportParamsHolder: ExportParamsHolder,
    private val mediaDataGalleryValidator: ContextFactory,
    val actionHandler: ViewActions
) : com.fenriro.sdk.veui.ui.BaseViewModel(), com.fenriro.sdk.ve.player.CoverPlayerThread.FrameCaptureListener, com.fenriro.sdk.ve.player.PlayerListener {

    /**
     * Only one loader thread is kept at a time; stopLoading interrupts the current one before a
     * new one takes its place.
     */
    private var loadingThread: com.fenriro.sdk.ve.player.Thumbnails? = null
    private var player: com.fenriro.sdk.ve.player.PlayerHandler? = null

    /**
     * Starts as Loading, so observers see a pending state before any frame or photo has arrived.
     */
    private val _coverState = MutableLiveData<ConsumableValue<ExtractionResult>>(ConsumableValue(ExtractionResult.Loading))
    val coverState: LiveData<ConsumableValue<ExtractionResult>>
        get() = _coverState

    /**
     * Uri.EMPTY means no photo has been imported; applyExternalPhoto checks for it and
     * clearExternalPhoto restores it.
     */
    private val _externalPhotoUri = MutableLiveData<Uri>(Uri.EMPTY)
    val externalPhotoUri: LiveData<Uri>
        get() = _externalPhotoUri

    private val _playerMeta = MutableLiveData<com.fenriro.sdk.ve.player.Thumbnails.Meta>()
    val playerMeta: LiveData<com.fenriro.sdk.ve.player.Thumbnails.Meta>
        get() = _playerMeta

    /**
     * With a capacity of 1, a send suspends while one thumbnail is still waiting to be read, so
     * the coroutines launched in onBitmap wait for the consumer.
     */
    private val indexedBitmaps = Channel<ThumbRequest<Bitmap>>(1)
    /**
     * Each access builds a new LiveData over the same channel, and every value goes to only one
     * collector.
     */
    val indexedBitmapLiveData: LiveData<ThumbRequest<Bitmap>>
        get() = indexedBitmaps.receiveAsFlow().asLiveData()
    private val playerListener = com.fenriro.sdk.ve.player.PlayerListenerHandler(this)

    override fun onCleared() {
        super.onCleared()
        release()
    }

    /* ----------------------- Thumbnails logic ----------------------- */

    fun startFrameLoading(coverSize: Int) {
        val exportParams = exportParamsHolder.params ?: return
        val videoList = exportParams.exportData.videoData as VideoList

        val frameRequest = com.fenriro.sdk.ve.player.Thumbnails.Params(0, 0, coverSize, Long.MAX_VALUE)

        // The previous loader is stopped before new descriptors are opened, so only one thread
        // feeds the listener at a time.
        stopLoading()

        val videoFds = ArrayList<ParcelFileDescriptor>()
        for (fileRecord in videoList.videos) {
            // A video whose descriptor opens as null is skipped, so the loader can get fewer
            // descriptors than there are videos.
            context.contentResolver.openFileDescriptor(fileRecord.fileUri, "r")?.let(videoFds::add)
        }

        loadingThread = com.fenriro.sdk.ve.player.Thumbnails(playerListener, videoFds, frameRequest).also(Thread::start)
    }
    /* ----------------------- Camera logic ----------------------- */

    fun resetState() {
        // Uses postValue, so it can be called from any thread.
        _coverState.postValue(ConsumableValue(ExtractionResult.Loading))
    }

    fun applyExternalPhoto() {
        // A null value counts as EMPTY; for example, after clearExternalPhoto this takes the Empty
        // branch and calls player?.postPlaybackEnded().
        val uri = externalPhotoUri.value ?: Uri.EMPTY
        if (uri != Uri.EMPTY) {
            _coverState.value = ConsumableValue(ExtractionResult.Success(uri))
        } else {
            _coverState.value = ConsumableValue(ExtractionResult.Empty)
            player?.postPlaybackEnded()
        }
    }

    @WorkerThread
    override fun onFrameCaptured(bitmap: Bitmap?, index: Int, mask: Long) {
        // A null bitmap or a failed save gives Idle, so Success always carries a saved file.
        val imageUri = if (bitmap != null) sessionHelper.saveImage(bitmap) else null
        val value = if (imageUri != null) {
            ConsumableValue(ExtractionResult.Success(imageUri))
        } else {
            ConsumableValue(ExtractionResult.Idle)
        }

        // This runs on a worker thread, so postValue is required; LiveData.setValue only accepts
        // calls from the main thread.
        _coverState.postValue(value)
    }

    override fun onError(e: Throwable) {
        com.fenriro.sdk.ve.player.PlayerErrors.report(this, e)
    }

    override fun onEvent(meta: com.fenriro.sdk.ve.player.PlayerEventData.Event) {
        // Uses setValue, so this callback must arrive on the main thread.
        _playerMeta.value = meta as com.fenriro.sdk.ve.player.Thumbnails.Meta
    }

    override fun onBitmap(indexedBitmap: ThumbRequest<Bitmap>) {
        // The send can suspend on the full channel, so it runs in viewModelScope instead of
        // blocking the caller, and pending sends are cancelled when the model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            indexedBitmaps.send(indexedBitmap)
        }
    }

    /* ----------------------- External Photo logic ----------------------- */

    fun importPhoto(uri: Uri?, contentResolver: ContentResolver): Boolean {

        // An empty or null uri reports success without importing anything and leaves
        // externalPhotoUri unchanged.
        if (uri == null || MediaFilter.isEmpty(uri)) {
            return true
        }

        val status = mediaDataGalleryValidator.validate(uri)
        // Any status other than VALID_FILE returns false and keeps the photo that was imported
        // before.
        if (status != FileStatus.VALID_FILE) {
            return false
        }

        val targetFilePath = context.cacheDir
        val importedUri = sessionHelper.copyToFile(uri, targetFilePath, contentResolver)
        // The copied file stays here until applyExternalPhoto uses it as the result.
        _externalPhotoUri.value = importedUri
        return true
    }

    fun clearExternalPhoto() {
        _externalPhotoUri.value = Uri.EMPTY
    }

    fun seekTo(position: Long) {
        // The local copy ensures the null check and the call both use the same reference.
        val player = player
        player?.postSeek(position)
    }

    fun setPlaybackRate(rate: Double) {
        val player = player
        player?.postVolume(rate)
    }

    /* ----------------------- Common ----------------------- */

    fun attachSurface(surfaceHolder: SurfaceHolder) {
        val exportParams = exportParamsHolder.params ?: return
        // Builds the player over the same video list as the loader, with this class as its
        // callback listener, and keeps the handler startWithHandler returns.
        player = com.fenriro.sdk.ve.player.CoverPlayerThread(
            maskRendererFactory,
            context,
            surfaceHolder,
            (exportParams.exportData.videoData as VideoList).videos,
            exportParams.effects,
            this,
            exportParams.coverFrameSize
        ).startWithHandler()
    }

    fun release() {
        // Both fields are null after the first call, so calling this again does nothing further.
        stopLoading()
        player?.sendRelease()
        player = null
    }

    private fun stopLoading() {
        loadingThread?.interrupt()
        loadingThread = null
    }

}
