/*
 * Keeps video editor session state in a session file inside the storage provider's directory and
 * serves the export side with storage checks, bitmap and GIF saving, and copies of media into
 * session or target folders. All session reads and writes go through requireFile, which creates
 * the folder and an empty file when they are missing, and FileSessionStore stores the trimmer
 * ranges, camera track and single picture path in that file. exportItems writes the ranges and
 * loadSession rebuilds them. release, isAvailable and isReady delete the session file, and the
 * first two write chosen entries back afterwards.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.os.StatFs
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import com.fenriro.sdk.core.FrameSizeProvider
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.floor

/**
 * Helper that manages the video editor trimmer session stored in files and export data.
 */
class EditorSessionHelper(
    private val uriHelper: FileUriConverter,
    private val draftManager: ItemRepository,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val objectToFileManager: BitmapStore,
    private val mediaSizeResolver: FrameSizeProvider,
    private val cacheManager: FileCacheManager,
    private val context: Context,
    private val audioTrackHolder: Lazy<AudioTrack>,
) : ExportStorage {

    /**
     * Estimates how many milliseconds of video at the current frame size and frame rate fit into
     * half of the free bytes of the session directory, then compares the requested duration with
     * that limit.
     */
    override fun hasEnoughSpace(durationMs: Long, frameRate: Float): Boolean {
        // check available storage for export
        val exportDir = directory
        val availableMemoryBytes = StatFs(exportDir.path).availableBytes.toFloat()

        // bits/second
        val bitrate = RecordingParams.getTotalBitrate(mediaSizeResolver.getVideoSize(), frameRate)

        // 50% of space just in case
        val availableDurationSeconds = floor(availableMemoryBytes * 8.0f / bitrate * 0.5f).toLong()
        val availableMillis = TimeUnit.MILLISECONDS.convert(availableDurationSeconds, TimeUnit.SECONDS)

        return durationMs <= availableMillis
    }

    override fun loadBitmap(uri: Uri): Bitmap {
        return objectToFileManager.decodeBitmap(uri)
    }

    override fun exportBitmap(uuid: ParcelUuid, bitmap: Bitmap, replace: Boolean): Uri? {
        // Saves as WEBP at quality 100 under the uuid's text, and passes the negation of replace
        // as the last argument.
        return objectToFileManager.saveBitmap(
            uuid.toString(),
            bitmap,
            Bitmap.CompressFormat.WEBP,
            100,
            !replace
        )
    }

    /**
     * Copies the recorded file into the session directory under a new name and returns the record
     * pointing at that copy.
     */
    override fun prepare(videoRecord: VideoRecord): VideoRecord {
        Log.d(TAG, "Save video = $videoRecord")
        val savedFileUri = copyVideoToSession(videoRecord)
        logSessionState()
        return videoRecord.copy(fileUri = savedFileUri)
    }

    override fun clearSession() {
        // Removes only the trimmer entry, so other values in the session file remain.
        FileSessionStore.removeTrimmer(requireFile())
    }

    /**
     * Both states are read before the delete because the next requireFile access creates an empty
     * file, and only these two entries are written back into it.
     */
    override fun release() {
        val cameraState = loadSessionState()
        val editorState = FileSessionStore.getTrimmer(requireFile())
        deleteSessionFile()
        if (editorState != null) FileSessionStore.setTrimmer(requireFile(), editorState)
        if (cameraState != null) saveSessionState(cameraState)
    }

    override fun getCacheFile(): File {
        return draftManager.getStorageProvider().getThumbnailDir()
    }

    override fun cleanUp() {
        // Deletes every entry of the session directory except the session file, and does nothing
        // when listFiles returns null.
        directory.listFiles()
            ?.filter { it != requireFile() }
            ?.forEach { it.delete() }
    }

    override fun loadSession(): EditorSessionState? {
        val editorState = FileSessionStore.getTrimmer(requireFile()) ?: return null

        val meta = DurationExtractor(true)

        // Ranges whose uri yields no duration are dropped, and if none remain the trimmer entry is
        // cleared and null is returned.
        val selections = editorState.sessions
            .mapNotNull { range ->
                range.uri.extractDuration(context, meta)?.let {
                    VideoRange(
                        it.toSnapshot(),
                        range.from,
                        range.to,
                        range.rotation
                    )
                }
            }
            .ifEmpty {
                clearSession()
                return null
            }

        // The selected audio track comes from the shared holder, not from the session file.
        val selectedTrack = audioTrackHolder.value.trackLiveData.value

        return EditorSessionState(EditorMode2.TRIMMER, selections, selectedTrack)
    }

    override fun getSinglePictureUri(): Uri? {
        // Returns null when no single picture path was stored.
        return FileSessionStore.getValue<String>(requireFile(), "single_picture_path")?.let(Uri::parse)
    }

    override fun requireFile(): File {
            // If the folder is missing while a matching non-directory entry sits in the root
            // storage, an exception is thrown instead of creating the folder.
            if (!directory.exists()) {
                // a session file in the root storage means the session folder was expected to exist
                val sessionStartupFolderExists =
                    draftManager.getStorageProvider().rootStorageDir.listFiles().any {
                        !it.isDirectory && it.name == SESSION_FILE_NAME
                    }
                if (sessionStartupFolderExists) {
                    throw EffectException("Cannot initialize session. Folder is not created.")
                } else {
                    directory.mkdirs()
                }
            }
            val sessionFile = File(directory, SESSION_FILE_NAME)
            if (!sessionFile.exists()) sessionFile.createNewFile()
            return sessionFile
        }

    /**
     * Every read generates a new name, so a caller that needs the same name twice must keep the
     * value.
     */
    override val fileName: String
        get() = mediaFileNameHelper.generateName() + ".mp4"

    override fun copyToFile(uri: Uri, targetDir: File, contentResolver: ContentResolver): Uri {
        // The extension comes from the MIME type for content uris and from the uri text otherwise,
        // and a null or empty result gives a name with no dot.
        val name = resolveFileExtension(uri, contentResolver)
            ?.let { if (it.isEmpty()) "" else ".$it" }
            ?: ""
        val targetFile = File(targetDir, mediaFileNameHelper.generateName() + name)
        // When openInputStream returns null the copy is skipped, but the uri of the target file is
        // still returned.
        contentResolver.openInputStream(uri)?.use { inputStream ->
            targetFile.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        return Uri.fromFile(targetFile)
    }

    /**
     * Checks the session directory, then recreates the session file so that only the camera track
     * survives.
     */
    override fun isAvailable(): Boolean {
        val cameraTrack = loadSessionState()
        val success = FileIo.isUsable(directory)
        deleteSessionFile()
        saveSessionState(cameraTrack)
        return success
    }

    /**
     * Every read of this property clears the bg_sources cache, checks the sources directory, logs
     * its layout and deletes the session file.
     */
    override val isReady: Boolean
        get() {
            Log.d(TAG, "Clear video editor session")
            cacheManager.clearDirectory("bg_sources")
            val success = FileIo.isUsable(draftManager.getStorageProvider().getVideoDir())
            logSessionState()
            deleteSessionFile()
            return success
        }

    override val isWritable: Boolean
        get() = FileIo.isUsable(exportDir)

    /**
     * Overwrites the stored trimmer data with the start, end, volume and uri of each given range.
     */
    override fun exportItems(videoRanges: List<VideoRange>, force: Boolean) {
        val ranges = videoRanges.map {
            EditorSessionData.SessionRange(
                from = it.startMs,
                rotation = it.settings,
                uri = it.fileUri,
                to = it.endMs
            )
        }
        FileSessionStore.setTrimmer(requireFile(), EditorSessionData(ranges))
    }

    private fun deleteSessionFile(): Boolean {
        return requireFile().delete()
    }

    override val directory: File
        get() = draftManager.getStorageProvider().directory

    // The camera records its clips into the draft's video directory.
    override fun getCameraStorage(): File = draftManager.getStorageProvider().getVideoDir()

    override fun writeFile(id: String, buffer: ByteBuffer): Uri? {
        return objectToFileManager.saveGif(id, buffer)
    }

    override val exportDir: File
        get() = draftManager.getStorageProvider().getExportDir()

    /**
     * Always uses the fixed name cover_picture_bitmap with PNG at quality 100.
     */
    override fun saveImage(bitmap: Bitmap): Uri? {
        return objectToFileManager.saveBitmap(
            "cover_picture_bitmap",
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )
    }

    private fun copyVideoToSession(snapshot: VideoRecord): Uri {
        // The destination is the session directory's uri with a freshly generated file name
        // appended.
        val dest = uriHelper.toUri(directory).buildUpon().appendPath(fileName).build()
        val source = snapshot.fileUri.toFile()
        // Overwrites any existing file at the destination.
        source.copyTo(dest.toFile(), true)
        return dest
    }

    private fun resolveFileExtension(uri: Uri, contentResolver: ContentResolver): String? =
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        }

    private fun logSessionState() {
        val sourcesPath = draftManager.getStorageProvider().getVideoDir()
        val fileStructure = FileIo.describe(sourcesPath)

        Log.d(TAG, "Editor session file structure\n $fileStructure")
    }

    /**
     * Returns the camera track stored in the session file, or null when none was saved.
     */
    private fun loadSessionState(): CameraTrackParams? {
        return FileSessionStore.getCameraTrack(requireFile())
    }

    /**
     * Writes the given camera track to the session file, and may write null.
     */
    private fun saveSessionState(params: CameraTrackParams?) {
        FileSessionStore.setCameraTrack(requireFile(), params)
    }

    private companion object {
        const val TAG = "EditorSessionHelper"
        const val SESSION_FILE_NAME = "session.txt"
    }
}
