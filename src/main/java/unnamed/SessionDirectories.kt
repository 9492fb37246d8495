/*
 * Builds a fixed set of directories under a storage root. The "session" folder is created as soon
 * as the object is built. The video, thumbnail and export folders sit inside it and are each
 * created on the first call to their getter. The photo and temp getters hand back the storage root
 * and the session folder as they are, without checking them.
 */
package unnamed

import androidx.core.net.toFile
import java.io.File

class SessionDirectories constructor(uriHelper: FileUriConverter, storageDir: File) : OutputDirectories {
    val sessionDirName = "session"
    override val rootStorageDir: File = storageDir

    /**
     * The storage root becomes a URI, gets "session" appended and turns back into a File, so the
     * session folder is a direct child of storageDir.
     */
    private val rootSessionDir: File = uriHelper.toUri(rootStorageDir)
        .buildUpon()
        .appendPath(sessionDirName).build()
        .toFile()
        .also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

    /**
     * This "movies" folder is what getThumbnailDir returns.
     */
    private val moviesDir: File =
        uriHelper.toUri(rootSessionDir).buildUpon().appendPath("movies").build().toFile()

    // Resolved but never created or exposed
    private val audioDir: File =
        uriHelper.toUri(rootStorageDir).buildUpon().appendPath("audio").build().toFile()

    private val cameraDir = uriHelper.toUri(rootSessionDir)
        .buildUpon()
        .appendPath(
            "camera"
        ).build()
        .toFile()

    private val slideshowDir: File = uriHelper.toUri(rootSessionDir)
        .buildUpon()
        .appendPath("slideshow")
        .build()
        .toFile()

    private val sessionDir = rootSessionDir

    override val directory: File
        get() = sessionDir

    /**
     * The existence check runs on every call, so the folder is recreated if it was deleted after
     * construction.
     */
    override fun getVideoDir(): File {
        return cameraDir.also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    override fun getPhotoDir(): File {
        return rootStorageDir
    }

    override fun getTempDir(): File {
        return sessionDir
    }

    override fun getThumbnailDir(): File {
        return moviesDir.also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    override fun getExportDir(): File {
        return slideshowDir.also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }
}
