/*
 * Robolectric tests drive CameraViewModel through a CameraFixture, which records the helper and
 * recorder calls it receives and keeps the camera listener that bindSurface registers. freeSpace
 * sets the free bytes that calculateMaxDuration reads from the storage directory. openCamera binds
 * a surface so that the fixture captures the listener. The tests then feed finished chunks and
 * progress values through that listener and read the results back from the view model's LiveData
 * events. Where a test uses the listener, it sets the free space and calls calculateMaxDuration
 * before openCamera.
 */
package unnamed

import android.os.Looper
import android.view.SurfaceView
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The recording rules of the camera screen: the storage budget, the chunk and total limits, the
 * recorded chunks, the speed and the effect panels.
 */
@RunWith(RobolectricTestRunner::class)
class CameraViewModelTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun freeSpace(fixture: CameraFixture, bytes: Long) {
        // Integer division drops any remainder, so a byte count below one block registers zero
        // blocks. Free, available and total blocks are all set to the same number.
        val blocks = (bytes / ShadowStatFs.BLOCK_SIZE).toInt()
        ShadowStatFs.registerStats(fixture.storageDir, blocks, blocks, blocks)
    }

    /** The camera is opened by bindSurface; it then stops at the licence, which is refused. */
    private fun openCamera(fixture: CameraFixture, viewModel: CameraViewModel) {
        // A SurfaceView needs a real context, so it is built on an activity that has gone through
        // setup.
        val surface = SurfaceView(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        // bindSurface registers the camera listener before it reaches the licence step, which
        // throws UninitializedPropertyAccessException here. The catch swallows only that
        // exception, so any other failure still fails the test.
        try {
            viewModel.bindSurface(surface)
        } catch (expected: UninitializedPropertyAccessException) {
        }
        // Fails fast if bindSurface threw before the fixture received the listener, instead of
        // failing later on a null listener.
        checkNotNull(fixture.cameraListener)
    }

    @Test
    fun chunkNeedsStorageBudgetAndTimeLeft() {
        val fixture = CameraFixture(context)
        val viewModel = fixture.createViewModel()

        // No budget before calculateMaxDuration runs.
        assertFalse(viewModel.canRecordChunk())
        // canRecordChunk posts NO_TIME as a side effect when it refuses. consume takes the pending
        // event out of its wrapper.
        assertEquals(RecordingError.NO_TIME, viewModel.getRecordingErrorLiveData().value!!.consume())

        // 1 GB free at the 720p bitrate (4 096 000 + 131 072 bps) leaves 80% = 1514 s.
        freeSpace(fixture, 1_000_000_000L)
        viewModel.calculateMaxDuration()
        assertTrue(viewModel.canRecordChunk())
        // checkMinDuration is false at 1 513 999 ms and true at 1 514 000 ms, so the computed
        // budget is exactly 1 514 000 ms.
        assertFalse(viewModel.checkMinDuration(1_514_000 - 1))
        assertTrue(viewModel.checkMinDuration(1_514_000))

        // Too little space for one minimum chunk.
        freeSpace(fixture, 100_000L)
        viewModel.calculateMaxDuration()
        assertFalse(viewModel.canRecordChunk())
    }

    @Test
    fun recordedChunksCountAgainstTheMaximum() {
        val fixture = CameraFixture(context)
        val viewModel = fixture.createViewModel()
        freeSpace(fixture, 1_000_000_000L)
        viewModel.calculateMaxDuration()
        openCamera(fixture, viewModel)
        val listener = fixture.cameraListener!!

        // The speed is set before the chunk finishes, so the stored video takes 2x as its speed.
        viewModel.setSpeed(2f)
        listener.onRecordingFinished(File(fixture.storageDir, "1.mp4"), 20_000)
        assertEquals(listOf(20_000L), viewModel.getSegmentsLiveData().value)
        assertEquals(2f, viewModel.recordingSession.videos.single().speed)
        assertTrue(fixture.helperCalls.contains("setRecordedDuration(20000)"))
        // Only 40 000 ms remain after a 20 000 ms chunk, far below the 1 514 000 ms storage
        // budget. The total limit, not storage, decides what is left.
        assertEquals(40_000L, viewModel.remainingDurationMs)

        // Progress reaching the time left is too long; an effect's limit caps it sooner.
        listener.onZoomChanged(39_999)
        assertEquals(false, viewModel.getTooLongLiveData().value!!.consume())
        listener.onZoomChanged(40_000)
        assertEquals(true, viewModel.getTooLongLiveData().value!!.consume())
        // An effect limit of 15 000 ms is lower than the 40 000 ms left, so 15 000 of progress
        // already counts as too long.
        viewModel.setLimitDurationMs(15_000)
        listener.onZoomChanged(15_000)
        assertEquals(true, viewModel.getTooLongLiveData().value!!.consume())
        // finishAndReset stops the recorder and drops the effect limit. After it, the same 15 000
        // of progress no longer counts as too long.
        viewModel.finishAndReset()
        assertTrue(fixture.helperCalls.contains("stopRecording"))
        listener.onZoomChanged(15_000)
        assertEquals(false, viewModel.getTooLongLiveData().value!!.consume())

        // A second chunk leaving less than one minimum chunk (1000 ms) ends recording.
        viewModel.setSpeed(1f)
        // 40 000 − 39 500 leaves 500 ms, which is below the 1000 ms minimum chunk.
        listener.onRecordingFinished(File(fixture.storageDir, "2.mp4"), 39_500)
        assertEquals(listOf(20_000L, 39_500L), viewModel.getSegmentsLiveData().value)
        assertFalse(viewModel.canRecordChunk())
        // checkTime refuses for the same reason and posts the NO_TIME event that the next line
        // consumes.
        assertFalse(viewModel.checkTime())
        assertEquals(RecordingError.NO_TIME, viewModel.getRecordingErrorLiveData().value!!.consume())

        // finishRecording clears the recorded chunks from the session.
        viewModel.finishRecording()
        assertTrue(viewModel.recordingSession.isEmpty)
    }

    @Test
    fun recordingCountsAsSetUpOnlyWithSomethingChosen() {
        val viewModel = CameraFixture(context).createViewModel()
        // With no timer, speed or effect chosen, recording does not count as set up.
        assertFalse(viewModel.canStartRecording())
        viewModel.setSessionState(TimerState(3000, 0))
        assertTrue(viewModel.canStartRecording())
        // Clearing the timer alone would undo the setup; the X2 speed chosen next is what makes
        // recording count as set up again.
        viewModel.setSessionState(TimerState(0, 0))
        viewModel.setSpeed(CameraSpeed.X2.speed.value)
        assertTrue(viewModel.canStartRecording())
        // Segment duration left before the minimum chunk, at the current speed.
        assertEquals(1000L, viewModel.toSegmentDuration(500))
    }

    @Test
    fun arMaskIsRefusedWithoutLicenceWhileColourEffectsToggle() {
        val fixture = CameraFixture(context)
        val viewModel = fixture.createViewModel()
        // The next assertion shows that the effect with this typeId is handled as a colour effect.
        val lut = ArEffect(id = 2, name = "lut", uri = "file:///effects/lut", typeId = 2001)
        viewModel.toggleEffect(CheckableArEffect(lut, isChecked = false, isDownloading = false))
        assertTrue(viewModel.arEffectHandler.isColorEffectSelected())
        // A selected colour effect on its own is enough for recording to count as set up.
        assertTrue(viewModel.canStartRecording())
        // Clearing the effects deselects the colour effect, and the setup then counts as empty
        // again.
        viewModel.setEffectsCleared(true)
        assertFalse(viewModel.arEffectHandler.isColorEffectSelected())
        assertFalse(viewModel.canStartRecording())

        val mask = ArEffect(id = 1, name = "mask", uri = "file:///effects/mask", typeId = 1001)

        viewModel.toggleArEffect(CheckableArEffect(mask, isChecked = false, isDownloading = false))
        // The mask toggle posts its work to the main looper, and idling runs that work before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
        // With the licence refused, the effect is reported as not allowed. The effect state is
        // reset, and the recorder clears its effect without ever applying the mask.
        assertEquals(false, viewModel.getEffectAllowedLiveData().value!!.content)
        assertTrue(viewModel.getEffectStateLiveData().value is EffectState.Reset)
        assertTrue(fixture.recorderCalls.contains("clearEffect()"))
        assertFalse(fixture.recorderCalls.any { it.startsWith("applyEffect") })
    }

    @Test
    fun effectPanelsToggle() {
        val viewModel = CameraFixture(context).createViewModel()
        // Opening the masks panel puts the screen into effects mode.
        viewModel.toggleUiState(EditorMode.TOGGLE_MASKS)
        assertTrue(viewModel.isEffectsMode)
        viewModel.toggleUiState(EditorMode.TOGGLE_COLOR_EFFECTS)
        assertEquals(EditorMode.TOGGLE_COLOR_EFFECTS, viewModel.getUiStateLiveData().value)
        // Choosing the mode that is already open closes it and returns the screen to its normal
        // state.
        viewModel.toggleUiState(EditorMode.TOGGLE_COLOR_EFFECTS)
        assertTrue(viewModel.isNormalState)
        viewModel.toggleUiState(EditorMode.SPEED_OPTIONS_OPEN)
        assertTrue(viewModel.isSpeedOptionsOpen)
    }
}
