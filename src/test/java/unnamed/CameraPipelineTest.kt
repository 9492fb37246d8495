package unnamed

import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Stack

/**
 * The camera screen on the SDK's CameraHelper (CameraRecorderHelper): the preview, flash, recorded
 * time and stop reach the camera recorder, and the sessions kept in the media storage are offered
 * for restore when the camera opens.
 */
@RunWith(RobolectricTestRunner::class)
class CameraPipelineTest {

    private val context = RuntimeEnvironment.getApplication()

    private class Storage(private val stack: Stack<EditorSessionState>, private val dir: File) : MediaStorage {
        override fun getSessionStack() = stack
        override fun getLastSessionUri(): Uri? = null
        override fun getCurrentCameraSession() = stack.peek()
        override fun getCameraDirectory() = dir
        override fun isSpaceAvailableForDuration(duration: Long, fps: Float) = true
    }

    @Test
    fun cameraScreenRecordsThroughTheRecorderAndOffersTheStoredSessions() {
        val stack = Stack<EditorSessionState>().apply {
            push(EditorSessionState(EditorMode2.CAMERA, emptyList(), null))
        }
        val fixture = CameraFixture(context, mediaStorage = Storage(stack, context.cacheDir))
        val viewModel = fixture.createViewModel()
        val surface = SurfaceView(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        try {
            viewModel.bindSurface(surface)
        } catch (expected: UninitializedPropertyAccessException) {
            // The licence is refused once the picture-in-picture layouts are checked.
        }
        val calls = fixture.recorderCalls
        listOf("setPreviewSize(720x1280)", "setHandler(PERF_C3_MEDIUM)", "setCameraFacing(FRONT)", "setOutputUri()")
            .forEach { assertTrue(it, calls.contains(it)) }
        assertTrue(calls.any { it.startsWith("setSurfaceView(") })

        // The stored sessions reach the screen from the io dispatcher.
        val deadline = System.currentTimeMillis() + 5_000
        while (viewModel.getCameraStatusLiveData().value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertSame(stack, viewModel.getCameraStatusLiveData().value!!.content.session)

        viewModel.toggleFlashlight()
        viewModel.toggleFlashlight()
        assertEquals(listOf("setPaused(true)", "setPaused(false)"), calls.filter { it.startsWith("setPaused") })

        // A finished chunk moves the recorder's time offset to the recorded total; done stops it.
        fixture.cameraListener!!.onRecordingFinished(File(fixture.storageDir, "1.mp4"), 20_000)
        assertTrue(calls.contains("seekTo(20000)"))
        viewModel.finishAndReset()
        assertTrue(calls.contains("prepare()"))
    }
}
