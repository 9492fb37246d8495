/*
 * Tests the gallery flow from a fake media store to the view model's posted results. MediaProvider
 * answers queries under the media store authority from four fixed rows. ContentMediaRepository
 * reads those rows, and GalleryViewModel lists them per album, posts the list, then runs the
 * validators and posts the item again with its check. The tests drain the main looper to deliver
 * posts, and one test loads on a background thread.
 */
package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryViewModelTest {

    /** The device's media store: two videos in Camera, one in Downloads, one picture in Camera. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        /**
         * Rows are picked by the URI asked for: the video and image collections by their own type,
         * any other URI by matching media_type against the selection arguments, or all rows when
         * there are none.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            val rows = listOf(
                mapOf("_id" to 1L, "bucket_display_name" to "Camera", "duration" to "4000", "media_type" to video),
                mapOf("_id" to 2L, "bucket_display_name" to "Downloads", "duration" to "9000", "media_type" to video),
                mapOf("_id" to 3L, "bucket_display_name" to "Camera", "duration" to "", "media_type" to video),
                mapOf("_id" to 4L, "bucket_display_name" to "Camera", "media_type" to image)
            ).filter {
                when (uri) {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI -> it["media_type"] == video
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI -> it["media_type"] == image
                    else -> selectionArgs == null || it["media_type"].toString() in selectionArgs
                }
            }
            // A column missing from a row falls back to 720, 1280 or video/mp4 for width, height
            // and type, and otherwise to null. So row 4 has no duration, while row 3 has an empty
            // one.
            rows.forEach { row ->
                cursor.addRow(projection!!.map { column ->
                    row[column] ?: when (column) {
                        "width" -> 720
                        "height" -> 1280
                        "mime_type" -> "video/mp4"
                        else -> null
                    }
                })
            }
            return cursor
        }
    }

    private val validator = object : ContextFactory {
        // Only the item with id 2 fails its check, which lets each test tell checked items from
        // unchecked ones.
        override fun validate(uri: Uri) = if (uri.lastPathSegment == "2") FileStatus.BROKEN_FILE else FileStatus.VALID_FILE
    }

    private val noFiles = object : SimpleMediaDataProvider {
        override val files: List<ContentItem> = emptyList()
        override fun getMediaData(uri: Uri): ContentItem? = null
    }

    private lateinit var repository: ContentMediaRepository

    @Before
    fun setUp() {
        // Registering under MediaStore.AUTHORITY routes the application's content resolver queries
        // for media to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        repository = ContentMediaRepository(RuntimeEnvironment.getApplication(), 1000L)
    }

    private fun shown(viewModel: GalleryViewModel): GalleryViewModel.GalleryResult? {
        // Posts from the view model are queued on the main looper, and idling runs them so result
        // holds the latest value.
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.result.value
    }

    @Test
    fun videoGalleryListsTheStoresVideosAndMarksEachWithItsCheck() {
        // Dispatchers.Unconfined runs the loading in the calling thread, so one idle of the main
        // looper is enough to see every post.
        val viewModel = GalleryViewModel(repository, noFiles, Dispatchers.Unconfined, validator, validator)
        val all = GalleryAlbum.Parent(Uri.EMPTY, "All", 0)

        viewModel.loadMediaFromGallery(ItemMode.NORMAL, SelectionMode.VIDEO, all)
        val content = shown(viewModel) as GalleryViewModel.GalleryResult.Content

        val videos = content.picturesList.map { it as VideoGalleryResource }
        assertEquals(listOf("1", "2", "3"), videos.map { it.fileUri.lastPathSegment })
        assertEquals(listOf(4000L, 9000L, 0L), videos.map { it.durationMs })
        assertEquals(listOf(FileStatus.VALID_FILE, FileStatus.BROKEN_FILE, FileStatus.VALID_FILE), videos.map { it.sourceKind })
    }

    @Test
    fun childAlbumShowsOnlyItsFolderAndAnEmptyFolderShowsEmpty() {
        val viewModel = GalleryViewModel(repository, noFiles, Dispatchers.Unconfined, validator, validator)

        val posted = mutableListOf<GalleryViewModel.GalleryResult>()
        viewModel.result.observeForever { posted.add(it) }

        viewModel.loadMediaFromGallery(ItemMode.NORMAL, SelectionMode.VIDEO, GalleryAlbum.Child(Uri.EMPTY, "Downloads", 1))
        shown(viewModel)
        // The album's list first, marked as a new album; then the same item again once its check is in.
        val (listed, checked) = posted.map { it as GalleryViewModel.GalleryResult.Content }
        assertEquals(true to listOf<FileStatus?>(null), listed.isAlbumChanged to listed.picturesList.map { it.sourceKind })
        assertEquals(false to listOf<FileStatus?>(FileStatus.BROKEN_FILE), checked.isAlbumChanged to checked.picturesList.map { it.sourceKind })
        assertEquals(listOf("Downloads"), checked.picturesList.map { it.fileName })

        viewModel.loadMediaFromGallery(ItemMode.NORMAL, SelectionMode.VIDEO, GalleryAlbum.Child(Uri.EMPTY, "Screenshots", 0))
        // An album with count 0 and no matching rows posts Empty rather than Content with an empty
        // list.
        assertEquals(GalleryViewModel.GalleryResult.Empty, shown(viewModel))
    }

    @Test
    fun aCheckedItemEntersTheItemsOnTheMainThreadAlone() {
        // A real single-thread executor makes the loading run off the main thread, unlike the
        // Unconfined tests.
        val background = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        // The check waits for the gate, so the listing is taken on the main thread before it ends.
        val gate = CountDownLatch(1)
        val gatedValidator = object : ContextFactory {
            override fun validate(uri: Uri): FileStatus { gate.await(); return validator.validate(uri) }
        }
        val viewModel = GalleryViewModel(repository, noFiles, background, gatedValidator, validator)
        val mainLooper = shadowOf(Looper.getMainLooper())
        // awaitMainTask polls for up to 5 s until the main looper has a queued task, because the
        // background thread posts asynchronously.
        val awaitMainTask = {
            val end = System.currentTimeMillis() + 5000
            while (mainLooper.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        }
        mainLooper.idle()

        viewModel.loadMediaFromGallery(ItemMode.NORMAL, SelectionMode.VIDEO, GalleryAlbum.Child(Uri.EMPTY, "Downloads", 1))
        // Wait for the listing post, then run it on the main thread before the check is released.
        awaitMainTask()
        mainLooper.idle()
        gate.countDown()
        // The check is done in the background; until the main thread takes it, items are as listed.
        awaitMainTask()
        // The check result is computed, but its post is still queued. So items, which hold all
        // three videos, have no status yet.
        assertEquals(listOf<FileStatus?>(null, null, null), viewModel.items.map { it.sourceKind })

        val checked = shown(viewModel) as GalleryViewModel.GalleryResult.Content
        assertEquals(listOf<FileStatus?>(FileStatus.BROKEN_FILE), checked.picturesList.map { it.sourceKind })
        // After the post runs, only the Downloads item, id 2, carries the result in items.
        assertEquals(listOf(null, FileStatus.BROKEN_FILE, null), viewModel.items.map { it.sourceKind })
        background.close()
    }

    @Test
    fun mediaOfOtherTypesIsQueriedAgain() {
        // Each buildItems call queries for the given types: images yield only row 4, and videos
        // yield rows 1 to 3.
        assertEquals(listOf("4"), repository.buildItems(listOf(MediaType.Image)).map { it.fileUri.lastPathSegment })
        assertEquals(listOf("1", "2", "3"), repository.buildItems(listOf(MediaType.Video)).map { it.fileUri.lastPathSegment })
    }

    @Test
    fun albumsPutTheParentWithTheTotalFirstAndSortByCount() {
        // Camera counts 3 because all media types are asked for, the picture included. The parent
        // comes first with the total of 4, then the albums by descending count.
        val albums = repository.findItems("All", MediaType.values().toList())
        assertEquals(listOf("All" to 4, "Camera" to 3, "Downloads" to 1), albums.map { it.title to it.itemsCount })
        assertTrue(albums.first() is GalleryAlbum.Parent)
        assertEquals("1", albums[1].thumbnailFileUri.lastPathSegment)
    }
}
