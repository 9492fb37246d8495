/*
 * Collects recorded mp4 clips from the camera and editor directories into session states, and
 * checks whether free disk space can hold a recording of a given length. loadSession lists a
 * directory, sorts the clips, resolves their URIs through the name helper and builds media
 * resources, then pairs them with the current audio track. Sessions are rebuilt from disk on every
 * access, so each read reflects the files present at that moment.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.StatFs
import java.io.File
import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.math.floor

class MediaStorageManager(
    private val draftManager: ItemRepository,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val lastSessionProvider: Storage,
    private val audioTrackHolder: AudioTrack,
    private val mediaSizeResolver: com.fenriro.sdk.core.FrameSizeProvider,
    cacheManager: FileCacheManager,
    private val context: Context,
) : MediaStorage {
    /**
     * Reloaded from disk on every read, because nothing is cached.
     */
    private val cameraSession: EditorSessionState
        get() = loadSession(EditorMode2.CAMERA)

    private val lastEditorSession: EditorSessionState
        get() = loadSession(EditorMode2.EDITOR)

    private fun loadSession(
        mode: EditorMode2,
    ): EditorSessionState {
        // Any other mode gets no directory. A missing directory and a failed listing both yield an
        // empty session.
        val baseDir = when (mode) {
            EditorMode2.CAMERA -> getCameraDirectory()
            EditorMode2.EDITOR -> editorDirectory
            else ->
                null
        }
        val files = baseDir?.listFiles()?.filter { it.path.endsWith("mp4") }?.toTypedArray() ?: arrayOf()
        val extractor = DurationExtractor(true)
        // Sorting comes before URI resolution so the resources keep the comparator's order.
        // mapNotNull then drops any file the factory cannot turn into a resource.
        val sortedFiles = files.sortedArrayWith(MediaResourceFactory.getComparator())
        val resources = mediaFileNameHelper.resolveNames(
            sortedFiles.map {
                Uri.fromFile(
                    it,
                )
            }.toTypedArray(),
        ).mapNotNull { MediaResourceFactory.create(it, context, extractor) }
        val audioTrack = audioTrackHolder.trackLiveData.value
        return EditorSessionState(mode, resources, audioTrack)
    }

    override fun isSpaceAvailableForDuration(
        duration: Long,
        fps: Float,
    ): Boolean {
        val statFs = StatFs(getCameraDirectory().path)
        val availableSpaceBits = statFs.availableBytes * 8f
        // Bits divided by the total bitrate give seconds, which the threshold then halves.
        // Example: 1,000,000 free bytes are 8,000,000 bits, and at a total bitrate of 4,000,000
        // that is 2 s, halved to 1 s and floored to 1000 ms. A duration of 1000 passes and 1001
        // fails.
        val availableSpaceSeconds =
            availableSpaceBits / RecordingParams.getTotalBitrate(mediaSizeResolver.getVideoSize(), fps) *
                MediaStorageManager.storageSpaceThreshold
        val maxDurationMillisLeft =
            TimeUnit.MILLISECONDS.convert(floor(availableSpaceSeconds).toLong(), TimeUnit.SECONDS)
        return duration <= maxDurationMillisLeft
    }

    override fun getCurrentCameraSession(): EditorSessionState {
        return cameraSession
    }

    override fun getCameraDirectory(): File {
        return draftManager.getStorageProvider().getVideoDir()
    }

    /**
     * The camera session is pushed first. The top of the stack is therefore the editor session
     * when it has clips, otherwise the stored last session if there is one, otherwise the camera
     * session.
     */
    override fun getSessionStack(): Stack<EditorSessionState> {
        val deque = Stack<EditorSessionState>()
        deque.push(cameraSession)
        val lastStoredSession = lastSessionProvider.loadSession()
        lastStoredSession?.let {
            deque.push(
                lastStoredSession,
            )
        }
        val editorSessionTrack = lastEditorSession
        if (editorSessionTrack.resources.isNotEmpty()) {
            deque.push(editorSessionTrack)
        }
        return deque
    }

    override fun getLastSessionUri(): Uri? {
        return lastSessionProvider.getSinglePictureUri()
    }

    val editorDirectory: File
        get() = draftManager.getStorageProvider().getTempDir()

    private companion object {
        const val storageSpaceThreshold = 0.5f
    }
}
