package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.android.sdk.camera.CameraRecorder
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.shadows.ShadowSystemClock
import unnamed.CheckableArEffect
import java.lang.reflect.Proxy
import java.time.Duration
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.media.MediaFormat
import android.media.MediaPlayer
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Range
import android.view.View
import android.view.MotionEvent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.shadows.ShadowToast
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import unnamed.EditorMode
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView2
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cylelix.videoeditor.FenriroSdkBootstrap
import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.context.loadKoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import com.fenriro.sdk.ve.player.ExoVideoPlayer
import com.fenriro.sdk.ve.player.VideoPlayer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import unnamed.CameraFragment
import unnamed.ClassInfo
import unnamed.EditorArgs
import unnamed.EditorFragment
import androidx.core.net.toFile
import unnamed.EffectTrackAdapter
import unnamed.EqualizerEffectsDialog
import unnamed.MusicEditorFragment
import unnamed.EditorViewModel
import unnamed.MusicEditorViewModel
import unnamed.TrackData
import unnamed.VideoRange
import unnamed.VideoRecord
import unnamed.VideoTrimmerFragment
import unnamed.VideoTrimmerViewModel
import java.util.UUID
import unnamed.Draft
import unnamed.DraftList
import unnamed.ItemRepository
import unnamed.R
import java.io.File

/** The creation flow's gallery and drafts, run with what a full licence gives (set up here alone). */
@RunWith(RobolectricTestRunner::class)
class CreationFlowPicksTest {

    private val licence = EditorLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }

    @After
    fun stop() {
        licence.set(null, null)
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
    }

    private fun startFlow(track: TrackData? = null): VideoCreationActivity {
        licence.set(null, EditorLicense("test", EditorLicense.LicenseType.COMMERCIAL, false, null,
            true, emptySet(), null, true, true, true, true, true))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        FenriroSdkBootstrap.startVideoCreation(home, track)
        return Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** In one app run, a creation started without a sound after one started with S101 has none. */
    @Test
    fun creationWithoutASoundHasNoneAfterOneWithASound() {
        val song = File(RuntimeEnvironment.getApplication().cacheDir, "s101.mp4")
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "40000")
        val s101 = TrackData(UUID.randomUUID(), "S101", Uri.fromFile(song))
        fun camera(track: TrackData?) = startFlow(track).also { idle() }
            .supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        assertEquals(s101, camera(s101).viewModel.selectedTrack)
        assertNull(camera(null).viewModel.selectedTrack)
    }

    @Test
    fun draftPickedOnTheDraftsScreenIsOpened() {
        val app = RuntimeEnvironment.getApplication()
        val sessions = File(app.filesDir, "sessions").apply { mkdirs() }
        val current = Draft("Draft 2", 2000L, Uri.EMPTY, File(sessions, "2000"), null)
        val saved = Draft("Draft 1", 1000L, Uri.EMPTY, File(sessions, "1000"), null)
        listOf(current, saved).forEach { it.dir.mkdirs() }
        File(sessions, "sessions.json").writeText(DraftList.toJson(DraftList(0, listOf(current, saved))).toString())
        stopKoin() // the container starts again, as on the app's next start, over the saved drafts
        FenriroSdkBootstrap.initDependencies(app)
        val activity = startFlow()
        idle()

        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        camera.requireView().findViewById<View>(R.id.cameraGalleryButton).performClick()
        idle()
        val gallery = activity.supportFragmentManager.findFragmentByTag("GalleryFragment2")!!
        gallery.requireView().findViewById<View>(R.id.galleryDraftsButtonView).performClick()
        idle()
        val drafts = activity.supportFragmentManager.findFragmentByTag("DraftsFragment")!!
        val list = drafts.requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals("Draft 1", list.getChildAt(0).findViewById<TextView>(R.id.draftTitle).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.draftItemThumbnailImage).performClick()
        val repo = GlobalContext.get().get<ItemRepository>()
        idleUntil { repo.itemsFlow.value.any { it.parent?.isSameDraft(saved) == true } }

        // The flow opens the picked draft as a copy of it, and the camera goes on with it.
        idle()
        assertTrue(repo.currentFlow.value.parent?.isSameDraft(saved) == true)
        assertTrue(activity.getTopFragment() is CameraFragment)
        assertNull(activity.supportFragmentManager.findFragmentByTag("DraftsFragment"))
        activity.onBackPressed()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("DraftsFragment"))
    }

    @Test
    fun musicButtonOpensTheMusicEditorWithTheTrack() {
        val activity = startFlow()
        idle()
        val clip = File(activity.cacheDir, "clip_a.mp4")
        javaClass.getResourceAsStream("/media/clip_a.mp4")!!.use { input -> clip.outputStream().use { input.copyTo(it) } }
        // The thumbnail loader and the track's reader read the clip's length through the platform's
        // retriever, which knows no file here: it is given the length a device reads.
        DataSource.setFileDescriptorTransform { _, _ -> clip.path }
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        // Its sound as the platform's extractor hands it over: 2 s of 8 kHz mono, the k-th 100 samples at k * 100.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4")
        val pcm = java.nio.ByteBuffer.allocate(32000).order(java.nio.ByteOrder.nativeOrder())
        pcm.asShortBuffer().put(ShortArray(16000) { (it / 100 * 100).toShort() })
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, Uri.fromFile(clip), null),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000L) }, pcm.array())
        val track = TrackData(UUID.randomUUID(), "Song", Uri.fromFile(clip))
        activity.onRecordingSaved(0, listOf(VideoRecord(2000, 1f, Uri.fromFile(clip))), listOf(EditorArgs.TrackInfo(track, 0, 2000)))
        idle()
        idleUntil { ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects.isNotEmpty() } // the track, read in the background
        val editor = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!
        // the music editor's video preview, as the container builds it: each play notes whether its player is built
        val plays = java.util.concurrent.CopyOnWriteArrayList<Boolean>()
        loadKoinModules(module { factory<VideoPlayer> { object : ExoVideoPlayer(androidContext(), get()) {
            override fun setMuted(mute: Boolean) = super.setMuted(mute).also { plays += getPlayerState() != null }
        } } })
        editor.requireView().findViewById<View>(R.id.editorMusicBtn).performClick()
        idle()

        val music = activity.getTopFragment() as MusicEditorFragment
        assertEquals(listOf(track), music.requireArguments().getParcelableArrayList<TrackData>("EXTRA_AUDIO_DATA"))

        // A trim of 25..75 reaches the track's preview player, which then plays from 500 of its 2000 ms.
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(clip)), ShadowMediaPlayer.MediaInfo(2000, 0))
        val viewModel = ViewModelProvider(activity).get(MusicEditorViewModel::class.java)
        // Play starts the video preview, which was built with the clip.
        viewModel.setPlaying(true)
        idleUntil { plays.isNotEmpty() }
        assertEquals(listOf(true), plays)
        viewModel.setPlaying(false)
        viewModel.editMusicPlayer.apply { setSource(activity.applicationContext, Uri.fromFile(clip)); prepare() }
        viewModel.onTrimRangeChanged(Range(25f, 75f))
        viewModel.editMusicPlayer.start()
        idle()
        assertEquals(500, players.last().currentPosition)

        // The track's equalizer sheet lists the voice presets, "no effect" first.
        viewModel.selectEffect(viewModel.effects.single())
        EqualizerEffectsDialog.create().show(music.childFragmentManager, "equalizer")
        idle()
        val presets = music.childFragmentManager.findFragmentByTag("equalizer")!!.requireView()
            .findViewById<RecyclerView>(R.id.editTrackEqualizerRecyclerView).adapter as EffectTrackAdapter
        assertEquals(activity.getString(FlowResources.equalizerResId), presets.currentList.first().effect.title)

        // The trim sheet's trimmer spans the sheet. 20..60 % of the 2 s track is 800 ms, under the 1 s
        // minimum: Done shows the toast. The right handle dragged to 80 % then gives 400 ms on, 1200 ms long.
        viewModel.applyTrimRange(Range(20f, 60f))
        music.requireView().findViewById<RecyclerView>(R.id.effectsRecycler).children
            .first { (it as TextView).text == activity.getString(R.string.music_action_trim) }.performClick()
        idle()
        val sheet = music.childFragmentManager.findFragmentByTag("EditTrackBottomSheet")!!.requireView()
        // The sheet's wave: one level, the peak, a 100 samples.
        idleUntil { viewModel.effects.single().waveData != null }
        assertEquals((0 until 160).map { (it * 100).toShort() }, viewModel.effects.single().waveData!!.samples.take(160))
        sheet.draw(Canvas(Bitmap.createBitmap(sheet.width, sheet.height, Bitmap.Config.ARGB_8888)))
        sheet.findViewById<View>(R.id.editTrackDoneBtn).performClick()
        assertEquals(activity.getString(R.string.edit_track_too_short, 1f), ShadowToast.getTextOfLatestToast())
        val trimmer = sheet.findViewById<MediaTrimmerView>(R.id.mediaTrimmerView)
        val x = trimmer.contentAreaStart + trimmer.contentAreaWidth * 0.6f + 1
        val dx = trimmer.contentAreaWidth * 0.2f
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx)
            .forEach { (action, d) -> trimmer.onTouchEvent(MotionEvent.obtain(0, 0, action, x + d, 10f, 0)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        sheet.findViewById<View>(R.id.editTrackDoneBtn).performClick()
        assertEquals(400L to 1200L, viewModel.selectedEffectData.value!!.let { it.startOnSourceMs to it.normalSpeedEffectDurationMs })
    }

    /** A track whose file tells no MIME type still gets its wave in the music editor. */
    @Test
    fun musicEditorReadsTheWaveOfATrackWithoutAMimeType() {
        val activity = startFlow()
        idle()
        val clip = File(activity.cacheDir, "clip_a.mp4")
        javaClass.getResourceAsStream("/media/clip_a.mp4")!!.use { input -> clip.outputStream().use { input.copyTo(it) } }
        DataSource.setFileDescriptorTransform { _, _ -> clip.path }
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, Uri.fromFile(clip), null),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000L) }, ByteArray(32000))
        val track = TrackData(UUID.randomUUID(), "Song", Uri.fromFile(clip))
        activity.onRecordingSaved(0, listOf(VideoRecord(2000, 1f, Uri.fromFile(clip))), listOf(EditorArgs.TrackInfo(track, 0, 2000)))
        idle()
        idleUntil { ViewModelProvider(activity).get(EditorViewModel::class.java).getEditorContent().musicEffects.isNotEmpty() }
        val editor = activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!
        editor.requireView().findViewById<View>(R.id.editorMusicBtn).performClick()
        idle()

        val viewModel = ViewModelProvider(activity).get(MusicEditorViewModel::class.java)
        idleUntil { viewModel.effects.singleOrNull()?.waveData != null }
        assertTrue(viewModel.effects.single().waveData != null)
    }

    /** The device's media store, holding one video: clip_b of the test resources. */
    class OneVideoStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply {
                addRow(projection!!.map {
                    when (it) {
                        MediaStore.MediaColumns._ID -> 7
                        MediaStore.Files.FileColumns.MEDIA_TYPE -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        MediaStore.MediaColumns.MIME_TYPE -> "video/mp4"
                        MediaStore.MediaColumns.DURATION -> 3000
                        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT -> 64
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> "Camera"
                        else -> 1000
                    }
                })
            }
        override fun getType(uri: Uri) = "video/mp4"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File("src/test/resources/media/clip_b.mp4"), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The platform's retriever knows no file here: a clip written here (by the trimmer, or recorded into a draft) reads as a device reads it, a video 3 s long. */
    @Implements(MediaMetadataRetriever::class)
    class WrittenClipsRetriever : ShadowMediaMetadataRetriever() {
        @Implementation
        public override fun setDataSource(context: Context, uri: Uri) {
            if (uri.scheme == "file") addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
            if (uri.scheme == "file") addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
            super.setDataSource(context, uri)
        }
    }

    @Test
    @Config(shadows = [WrittenClipsRetriever::class])
    fun videoPickedInTheGalleryReachesTheTrimmer() {
        Robolectric.setupContentProvider(OneVideoStore::class.java, MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        val video = Uri.parse("content://media/external/video/media/7")
        // The platform's extractor and retriever know no file here: they are given what a device
        // reads from the clip (a 64x64 H.264 track of 3 s).
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null), MediaFormat.createVideoFormat("video/avc", 64, 64), ByteArray(16))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // free storage for the session
        val activity = startFlow()
        idle()

        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        camera.requireView().findViewById<View>(R.id.cameraGalleryButton).performClick()
        idle()
        val root = activity.window.decorView
        lateinit var grid: RecyclerView
        idleUntil {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val list = root.findViewById<RecyclerView>(R.id.galleryRecyclerView)
            if (list != null) grid = list
            list != null && list.childCount > 0
        }
        // The item is picked once the gallery has validated it (until then a tap is ignored).
        val page = activity.supportFragmentManager.findFragmentByTag("GalleryFragment2")!!
            .childFragmentManager.fragments.filterIsInstance<ClassInfo>().first()
        idleUntil { page.getSelectedItems().isNotEmpty() || grid.getChildAt(0).performClick() && false }
        root.findViewById<View>(R.id.galleryNextButtonView).performClick()
        idleUntil { activity.getTopFragment() is VideoTrimmerFragment }

        val trimmer = activity.getTopFragment() as VideoTrimmerFragment
        assertEquals(listOf(video), trimmer.requireArguments().getParcelableArrayList<VideoRange>("EXTRA_VIDEO_LIST")!!.map { it.fileUri })

        // S8: Next trims the clip, which has no sound, and the editor opens with the trimmed clip
        // (stepped task by task: the editor's thumbnails would need a laid-out timeline).
        trimmer.requireView().findViewById<View>(R.id.trimDoneView).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10000
        while (activity.getTopFragment() !is EditorFragment && System.currentTimeMillis() < deadline) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        val clips = activity.getTopFragment()!!.requireArguments().getParcelable<EditorArgs>("EXTRA_EDITOR_ARGS")!!.videoData.videos
        assertEquals(listOf(true), clips.map { it.fileUri.toFile().exists() })
        // The clip has no sound, so the trimmed one has no sound track (no "soun" handler) either.
        assertFalse(String(clips.single().fileUri.toFile().readBytes(), Charsets.ISO_8859_1).contains("soun"))
    }

    /** A clip of two in the trimmer's strip, held, moved and let go: playback pauses while it is held and goes on after, and its back and Next work again. */
    @Test
    fun backAndNextWorkAfterAClipIsDraggedInTheTrimmer() {
        val app = RuntimeEnvironment.getApplication()
        val clips = listOf("a", "b").map { name ->
            val file = File(app.cacheDir, "clip_$name.mp4")
            javaClass.getResourceAsStream("/media/clip_a.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
            VideoRecord(3000, 1f, Uri.fromFile(file))
        }
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // free storage for the session
        val activity = startFlow()
        idle()
        activity.openTrimmer(clips, false, null)
        idleUntil { activity.getTopFragment() is VideoTrimmerFragment }
        val trimmer = activity.getTopFragment() as VideoTrimmerFragment
        val root = activity.window.decorView
        val strip = trimmer.requireView().findViewById<RecyclerView>(R.id.trimmerRv)
        idleUntil {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            strip.childCount >= 2
        }

        // a long press on the first clip picks it up; moved a little and let go, it is dropped
        val cell = strip.getChildAt(0)
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        fun touch(action: Int, dx: Float) = strip.dispatchTouchEvent(MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x + dx, y, 0))
        val playback = ViewModelProvider(trimmer).get(VideoTrimmerViewModel::class.java)
        touch(MotionEvent.ACTION_DOWN, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(playback.isPlaying())
        touch(MotionEvent.ACTION_MOVE, 5f)
        touch(MotionEvent.ACTION_UP, 5f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(playback.isPlaying())
        assertTrue(trimmer.requireView().findViewById<View>(R.id.trimmerBackView).isEnabled)
        assertTrue(trimmer.requireView().findViewById<View>(R.id.trimDoneView).isEnabled)
    }

    /**
     * S3/S4/S6: the flow's camera (TYPE_2) shows its overlay in place of its own controls; its controls
     * answer after a record tap, Close shuts an open panel first, and a picked mask, colour effect,
     * beauty and track reach the camera (its recorder's calls are recorded here).
     */
    @Test
    fun cameraOverlayMaskReachesTheCamera() {
        val recorderCalls = java.util.concurrent.CopyOnWriteArrayList<String>()
        loadKoinModules(module(override = true) {
            single<CameraRecorder> { params ->
                val recorder = FlowDefinitions.CameraEngineDefinition(this, params)
                Proxy.newProxyInstance(CameraRecorder::class.java.classLoader, arrayOf(CameraRecorder::class.java)) { _, method, args ->
                    recorderCalls += method.name + args.orEmpty().toList()
                    method.invoke(recorder, *args.orEmpty())
                } as CameraRecorder
            }
        })
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // a device's uptime
        val activity = startFlow()
        idle()
        val mask = ArEffect(id = 7101, name = "overlay_mask", uri = File(activity.filesDir, "overlay_mask").path, typeId = 1001)
        runBlocking { GlobalContext.get().get<EffectsLocalDataSource>().saveEffects(listOf(mask)) }
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        val root = camera.requireView() as ViewGroup
        val overlay = root.children.filterIsInstance<CameraOverlayView2>().single()
        assertFalse(root.findViewById<View>(R.id.cameraBottomPanel).isShown)

        overlay.findViewById<View>(R.id.cameraOverlayMasksBtn).performClick()
        assertEquals(EditorMode.TOGGLE_MASKS, camera.viewModel.getUiStateLiveData().value)
        val list = overlay.findViewById<RecyclerView>(R.id.cameraEffectsRv)
        idleUntil { (list.adapter?.itemCount ?: 0) > 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.getChildAt(1).performClick()
        idle()
        assertEquals(true, camera.viewModel.getHasSelectedEffectLiveData().value)
        assertTrue(root.findViewById<View>(R.id.cameraTextOnMaskButton).isVisible)
        assertTrue(overlay.findViewById<View>(R.id.cameraOverlayMasksBtn).isActivated)

        // Taps a second apart, as a user's; Close shuts the open panel and the camera stays.
        fun tap(id: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)).also {
            overlay.findViewById<View>(id).performClick()
            idle()
        }
        tap(R.id.cameraOverlayCloseView)
        assertEquals(EditorMode.NORMAL, camera.viewModel.getUiStateLiveData().value)
        assertFalse(activity.isFinishing)
        overlay.performRecordTap()
        tap(R.id.cameraOverlaySpeedBtn)
        assertEquals(EditorMode.SPEED_OPTIONS_OPEN, camera.viewModel.getUiStateLiveData().value)
        tap(R.id.cameraOverlayCloseView)
        assertTrue(overlay.findViewById<View>(R.id.cameraOverlayRecordButtonContainer).isVisible)
        assertFalse(overlay.findViewById<View>(R.id.cameraOverlaySpeedPickerParentView).isVisible)

        // The colour panel lists the bundled colour effect (Grey); picked, it goes to the camera.
        tap(R.id.cameraOverlayColorEffectsBtn)
        idleUntil { (list.adapter as ListAdapter<*, *>).currentList.any { (it as CheckableArEffect).effect.name == "Grey" } }
        val colours = (list.adapter as ListAdapter<*, *>).currentList.map { (it as CheckableArEffect).effect }
        assertTrue(colours.all { it.typeId == 1000 })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.findViewHolderForAdapterPosition(colours.indexOfFirst { it.name == "Grey" })!!.itemView.performClick()
        idleUntil { recorderCalls.contains("setAudioTrack[${colours.first { it.name == "Grey" }.uri}]") }
        assertTrue(recorderCalls.contains("setAudioTrack[${colours.first { it.name == "Grey" }.uri}]"))
        // The no-effect entry, first as in the masks list, takes it off again.
        recorderCalls.clear()
        idleUntil { !((list.adapter as ListAdapter<*, *>).currentList[0] as CheckableArEffect).isChecked }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // the bound row, not one a change animation leaves
        idleUntil { recorderCalls.contains("setAudioTrack[null]") }
        assertTrue(recorderCalls.contains("setAudioTrack[null]"))
        idle() // the list's posted update, which the colour button follows
        assertFalse(overlay.findViewById<View>(R.id.cameraOverlayColorEffectsBtn).isActivated)

        // The beauty button puts the config's beauty mask on the camera.
        tap(R.id.cameraOverlayCloseView)
        tap(R.id.cameraOverlayBeautyBtn)
        assertTrue(recorderCalls.any { it.startsWith("applyEffect[" + File(activity.filesDir, "effects/Beauty").path) })

        // A track picked on the sound screen the music button opens becomes the camera's track.
        val song = File(activity.cacheDir, "song.mp4")
        javaClass.getResourceAsStream("/media/clip_a.mp4")!!.use { input -> song.outputStream().use { input.copyTo(it) } }
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        val track = TrackData(UUID.randomUUID(), "Song", Uri.fromFile(song))
        tap(overlay.musicIconView.id)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT_TRACK_DATA", track))
        idle()
        assertEquals(track, camera.viewModel.selectedTrack)
    }
}
