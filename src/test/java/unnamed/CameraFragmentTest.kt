/*
 * Robolectric tests of CameraFragment, hosted in HostActivity, which records the fragment's
 * callbacks as event strings. A Koin module built per test supplies a CameraViewModel from
 * CameraFixture. For the overlay (TYPE_2) screen, a licence is also placed in
 * EditorLicenseManager's static field by reflection. Tests play the camera's side by calling the
 * fixture's captured cameraListener: onZoomChanged carries the running clip's length and
 * onRecordingFinished hands over a clip. The UI side is driven through clicks and raw touch events
 * on the record button. The fake main-looper clock is advanced with idleFor, so timed UI steps
 * happen without real waiting. tearDown clears the licence and stops Koin, so every test starts
 * from an empty container.
 */
package unnamed

import android.content.Intent
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.fragment.app.findFragment
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView2
import com.fenriro.sdk.cameraui.ui.widget.RecordingProgressView
import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    /**
     * This host stands in for the fragment's owner. events keeps the callbacks in the order they
     * arrive, and records keeps the clips from the last save.
     */
    class HostActivity : FragmentActivity(), CameraFragment.OnActionCallback {
        val events = mutableListOf<String>()
        var records = emptyList<VideoRecord>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme must be set before super.onCreate so the fragment's views inflate with it.
            setTheme(R.style.VideoCreationTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER_ID })
            supportFragmentManager.commit {
                // The screen type comes from the intent extra, with TYPE_1 as the default when
                // none is given.
                val type = intent.getSerializableExtra("type") as? CameraUIType ?: CameraUIType.TYPE_1
                // The tag is how tests find the fragment again after the activity has started.
                add(CONTAINER_ID, CameraFragment.newInstance(1, null, Uri.EMPTY, type), "CameraFragment")
            }
        }
        override fun onCameraReadyCallback() { events.add("ready") }
        override fun keepScreenOn(enabled: Boolean) { events.add("keepScreenOn($enabled)") }
        override fun onRecordingSaved(lastFacing: Int, videoRecords: List<VideoRecord>, trackInfoList: List<EditorArgs.TrackInfo>) {
            events.add("saved")
            records = videoRecords
        }
        override fun onGalleryRequested() { events.add("gallery") }
        override fun onTextOnMaskRequested() { events.add("textOnMask") }
        override fun onCloseRequested() { events.add("close") }
    }

    /**
     * This is a reflective handle to the manager's static licence field. It is read and written
     * with a null receiver because the field is static.
     */
    private val licence = EditorLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }

    @After
    fun tearDown() {
        // The licence is cleared so that a test without one, such as the licence-refusal test,
        // really has none.
        licence.set(null, null)
        stopKoin()
    }

    /**
     * This runs only the tasks already due on the main looper. It does not move the fake clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The TYPE_2 camera (its overlay over the preview) with what a licence gives, set up here alone. */
    private fun startOverlayCamera(): Triple<CameraFragment, CameraOverlayView2, CameraFixture> {
        // The licence is set before the activity is built, so the screen finds it as soon as it
        // checks.
        licence.set(null, EditorLicense("test", EditorLicense.LicenseType.COMMERCIAL, false, null,
            true, emptySet(), null, true, true, true, true, true))
        // The view model factory reads fixture only when the fragment first asks for its view
        // model. That happens after fixture is assigned below, using the created activity as its
        // context.
        lateinit var fixture: CameraFixture
        stopKoin()
        startKoin {
            modules(module {
                // The view model's first Koin parameter is passed on as the picture-in-picture
                // video.
                viewModel { fixture.createViewModel(it.get()) }
                factory<ViewActions> { DefaultViewActions() }
                factory<RecordingPresenter> { RecordingPanel() }
                factory<DurationFormatter2>(named("cameraTimelineDurationFormatter")) { TimeFormatter() }
            })
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java).putExtra("type", CameraUIType.TYPE_2)
        val controller = Robolectric.buildActivity(HostActivity::class.java, intent).create()
        fixture = CameraFixture(controller.get())
        controller.start().resume().visible()
        idle()
        val fragment = controller.get().supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        // single fails unless exactly one overlay view is a direct child of the fragment's root.
        val overlay = (fragment.requireView() as ViewGroup).children.filterIsInstance<CameraOverlayView2>().single()
        return Triple(fragment, overlay, fixture)
    }

    /** The overlay camera with 1 GB free for its clips, and its record button. */
    private fun startRecordingCamera(): Triple<CameraOverlayView2, CameraFixture, View> {
        // 1 GB is divided into ShadowStatFs blocks and registered as free for the camera folder,
        // which is CameraFixture's default storageDir. This gives the clip-space checks room to
        // record.
        val blocks = 1_000_000_000 / ShadowStatFs.BLOCK_SIZE
        ShadowStatFs.registerStats(File(RuntimeEnvironment.getApplication().cacheDir, "camera"), blocks, blocks, blocks)
        val (_, overlay, fixture) = startOverlayCamera()
        // The record button is the first child of its container.
        return Triple(overlay, fixture, overlay.cameraOverlayRecordButtonContainer.getChildAt(0))
    }

    /** Next, greyed below the 3 s minimum, opens nothing; past it the recording goes on. */
    @Test
    fun overlayNextGoesOnOnlyPastTheMinimum() {
        val (fragment, overlay, fixture) = startOverlayCamera()
        // A 1200 ms clip is below the 3 s minimum, so tapping Next must not save.
        fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "1.mp4"), 1200)
        overlay.cameraOverlayNextBtn.performClick()
        assertFalse((fragment.requireActivity() as HostActivity).events.contains("saved"))

        // The second clip brings the total to 3200 ms. The 1 s of fake time lets the Next button's
        // state catch up before the click.
        fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "2.mp4"), 2000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        overlay.cameraOverlayNextBtn.performClick()
        assertTrue((fragment.requireActivity() as HostActivity).events.contains("saved"))
    }

    /** Delete-last takes the last clip away with its file; Next hands on the two before it. */
    @Test
    fun overlayDeleteLastRemovesTheLastClip() {
        val (fragment, overlay, fixture) = startOverlayCamera()
        // Three empty files are created and reported as clips of 1600, 2200 and 1300 ms, in that
        // order.
        val files = listOf(1600L, 2200L, 1300L).mapIndexed { i, ms ->
            File(fixture.storageDir, "$i.mp4").apply { createNewFile(); fixture.cameraListener!!.onRecordingFinished(this, ms) }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        overlay.cameraOverlayDeleteLastBtn.performClick()
        // This polls for up to 1 s (50 tries of 20 ms) because the file may be deleted off the
        // main thread.
        repeat(50) { if (files[2].exists()) Thread.sleep(20) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        overlay.cameraOverlayNextBtn.performClick()
        // Only the first two clips reach the host once the 1300 ms clip has been removed.
        assertEquals(listOf(1600L, 2200L), (fragment.requireActivity() as HostActivity).records.map { it.durationMs })
        assertFalse(files[2].exists())
    }

    /** Clip after clip (the second starts past 0 ms), the record button and Close stay shown in place. */
    @Test
    fun overlayRecordButtonAndCloseStayAfterEachClip() {
        val (overlay, fixture, button) = startRecordingCamera()
        // A tap is a down event followed by an up event at the same point, so each tap is a full
        // press.
        fun tap() = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, it, 0f, 0f, 0))
        }
        // Each pass starts a clip, lets 2 s pass, stops it, waits another 2 s, and only then
        // reports the clip as finished.
        for (clip in 1..3) {
            tap()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            tap()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "$clip.mp4"), 2000)
            idle()
            listOf(overlay.cameraOverlayRecordButtonContainer, overlay.cameraOverlayCloseView).forEach {
                // An alpha of 1 and a translationY of 0 mean the control is fully shown at its
                // resting place, not left mid-animation.
                assertEquals(1f, it.alpha, 0f)
                assertEquals(0f, it.translationY, 0f)
            }
        }
        // One stop is expected per clip, so three clips give exactly three stopRecording entries.
        assertEquals(3, fixture.helperCalls.count { it == "stopRecording" })
    }

    /**
     * The recorder's progress reaches the overlay: past the 1 s minimum a stop ends the clip at once,
     * the time left shows, and each clip's timeline entry grows with the progress and ends at its length.
     */
    @Test
    fun overlayFollowsTheRecordingProgress() {
        val (overlay, fixture, button) = startRecordingCamera()
        // Here a single ACTION_DOWN acts as one tap, starting and stopping clips by turns.
        fun tap() = button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        fun entries() = overlay.cameraOverlayTimeLineRecorderView.children
            .filterIsInstance<RecordingProgressView>().map { it.durationMs }.toList()
        val shown = mutableListOf<String>()
        for (clip in 1..3) {
            tap()
            // A progress of 1500 ms is reported for the running clip before its time left is read.
            fixture.cameraListener!!.onZoomChanged(1500)
            // Each entry records the shown time left and the newest timeline entry's duration.
            shown += overlay.cameraOverlayRemainingTime.text.toString() + " " + entries().last()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            tap()
            // The stop reaches the camera at once, since the clip is already past the 1 s minimum.
            assertEquals(clip, fixture.helperCalls.count { it == "stopRecording" })
            fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "$clip.mp4"), 1600)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // The 60 s limit minus recorded plus running time is rounded to whole seconds. 60000-1500
        // = 58500 shows 0:59, 60000-3100 = 56900 shows 0:57, and 60000-4700 = 55300 shows 0:55.
        assertEquals(listOf("0:59 1500", "0:57 1500", "0:55 1500"), shown)
        assertEquals(listOf(1600L, 1600L, 1600L), entries())
    }

    /** The record button's arc (of the 60 s limit) shows the clips recorded so far and the running clip after them. */
    @Test
    fun overlayRecordButtonArcAddsTheRunningClipToTheRecorded() {
        val (_, fixture, button) = startRecordingCamera()
        fun tap() = button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val arcsMs = listOf(1600, 2200, 1300).map { ms ->
            tap()
            // The arc is drawn to a canvas while the running clip is at 550 ms, before its final
            // length is reported.
            fixture.cameraListener!!.onZoomChanged(550)
            val canvas = shadowOf(Canvas().also { button.draw(it) })
            fixture.cameraListener!!.onZoomChanged(ms)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            tap()
            fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "$ms.mp4"), ms.toLong())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            (0 until canvas.arcPaintHistoryCount).map { Math.round(canvas.getDrawnArc(it).sweepAngle * 60000 / 360) }
        }
        // The first clip's canvas has no arc. The second shows 1600 + 550 = 2150 ms, and the third
        // shows 1600 + 2200 + 550 = 4350 ms.
        assertEquals(listOf(emptyList(), listOf(2150), listOf(4350)), arcsMs)
    }

    /** After a first clip of 3.5 s, handed over 400 ms after the stop tap, Next shows. */
    @Test
    fun overlayNextShowsAfterTheFirstClip() {
        val (overlay, fixture, button) = startRecordingCamera()
        fun tap() = button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        tap()
        fixture.cameraListener!!.onZoomChanged(3500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        tap()
        // The clip is handed over 400 ms after the stop tap. The 2 s that follow let the Next
        // button finish appearing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "1.mp4"), 3500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(overlay.cameraOverlayNextBtn.isVisible)
        assertEquals(1f, overlay.cameraOverlayNextBtn.alpha, 0f)
    }

    /** A picked 7 s track caps the recording at 7 s: the timeline spans that, so 3.5 s of a clip fill half of it. */
    @Test
    fun overlayTimelineSpansThePickedTracksLength() {
        val (overlay, fixture, button) = startRecordingCamera()
        val song = File(overlay.context.cacheDir, "song7.mp4")
        // The shadow retriever reports a 7000 ms duration for this path, so the track needs no
        // real file.
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000")
        overlay.findFragment<CameraFragment>().viewModel.addAudioTrack(TrackData(UUID.randomUUID(), "Song", Uri.fromFile(song)))
        button.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        fixture.cameraListener!!.onZoomChanged(3500)
        idle()
        val timeline = overlay.cameraOverlayTimeLineRecorderView
        val entry = timeline.children.filterIsInstance<RecordingProgressView>().single()
        // 7000 - 3500 = 3500 ms left, which rounds to 0:04.
        assertEquals("0:04", overlay.cameraOverlayRemainingTime.text.toString())
        // 3500 of 7000 ms is half of the span, so the entry is half the timeline's width.
        assertEquals(timeline.width / 2, entry.width)
    }

    /** The camera's times round to whole seconds and carry: 59.5 s left reads 1:00, not 0:60. */
    @Test
    fun aTimeJustUnderAMinuteReadsAsOneMinute() {
        // 59500 ms rounds to 60 s, and the seconds carry into the minute.
        assertEquals("1:00", TimeFormatter().formatMillis(59_500, Locale.US))
    }

    /** The overlay's speed button opens the overlay's speeds only, not the screen's own row as well. */
    @Test
    fun overlaySpeedsAreTheOnlySpeedRow() {
        val (fragment, overlay) = startOverlayCamera()
        overlay.findViewById<View>(R.id.cameraOverlaySpeedBtn).performClick()
        idle()
        // The view model's UI state shows that the overlay's own speed options are open.
        assertEquals(EditorMode.SPEED_OPTIONS_OPEN, fragment.viewModel.getUiStateLiveData().value)
        assertTrue(overlay.findViewById<View>(R.id.cameraOverlaySpeedPickerParentView).isVisible)
        assertFalse(fragment.requireView().findViewById<View>(R.id.cameraSpeedPicker).isVisible)
    }

    /** A picked track marks the overlay's music button; taken away, the mark goes. */
    @Test
    fun overlayMusicButtonShowsThePickedTrack() {
        val (fragment, overlay) = startOverlayCamera()
        val song = File(fragment.requireContext().cacheDir, "song.mp4")
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        // Setting a track updates the icon at once, with no looper idling needed.
        fragment.viewModel.addAudioTrack(TrackData(UUID.randomUUID(), "Song", Uri.fromFile(song)))
        assertTrue(overlay.musicIconView.isActivated)
        fragment.viewModel.addAudioTrack(null)
        assertFalse(overlay.musicIconView.isActivated)
    }

    /**
     * The screen shows its controls and opens the camera on the preview surface; without a licence
     * the camera screen goes no further (the licence check refuses).
     */
    @Test
    fun cameraScreenOpensTheCameraAndStopsAtTheLicence() {
        // No licence is set in this test, because tearDown cleared it.
        lateinit var fixture: CameraFixture
        stopKoin() // the app's container (MyApplication) gives way to this screen's fixtures
        startKoin {
            modules(module {
                viewModel { fixture.createViewModel(it.get()) }
            })
        }
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        fixture = CameraFixture(controller.get())

        // start fails at the licence check with UninitializedPropertyAccessException. The
        // fragment's view already exists by then.
        assertThrows(UninitializedPropertyAccessException::class.java) { controller.start() }

        val fragment = controller.get().supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        val view = fragment.requireView()
        listOf(R.id.cameraRecordButton, R.id.cameraSwitchButton, R.id.cameraFlashButton, R.id.cameraSpeedButton,
            R.id.cameraGalleryButton, R.id.cameraCloseButton).forEach {
            assertEquals(View.VISIBLE, view.findViewById<View>(it).visibility)
        }
        assertFalse(view.findViewById<View>(R.id.cameraDoneButton).isEnabled)
        // The microphone was enabled and the camera was initialised exactly once, with the
        // fixture's size, hardware class and facing.
        assertTrue(fixture.helperCalls.contains("setMicEnabled(true)"))
        assertEquals(
            "init(${Size(720, 1280)},PERF_C3_MEDIUM,FRONT)",
            fixture.helperCalls.single { it.startsWith("init") }
        )

        view.findViewById<View>(R.id.cameraGalleryButton).performClick()
        view.findViewById<View>(R.id.cameraCloseButton).performClick()
        // Both buttons reach the host's callbacks, in click order.
        assertEquals(listOf("gallery", "close"), controller.get().events)
    }

    companion object {
        /**
         * This fixed id is used both for the host's container view and for adding the fragment
         * into it.
         */
        private const val CONTAINER_ID = 0x7f0f1234
    }
}
