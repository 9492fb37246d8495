package unnamed

import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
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
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    class HostActivity : FragmentActivity(), CameraFragment.OnActionCallback {
        val events = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER_ID })
            supportFragmentManager.commit {
                add(CONTAINER_ID, CameraFragment.newInstance(1, null, Uri.EMPTY, CameraUIType.TYPE_1), "CameraFragment")
            }
        }
        override fun onCameraReadyCallback() { events.add("ready") }
        override fun keepScreenOn(enabled: Boolean) { events.add("keepScreenOn($enabled)") }
        override fun onRecordingSaved(lastFacing: Int, videoRecords: List<VideoRecord>, trackInfoList: List<EditorArgs.TrackInfo>) {
            events.add("saved")
        }
        override fun onGalleryRequested() { events.add("gallery") }
        override fun onTextOnMaskRequested() { events.add("textOnMask") }
        override fun onCloseRequested() { events.add("close") }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The screen shows its controls and opens the camera on the preview surface; without a licence
     * the camera screen goes no further (the licence check refuses).
     */
    @Test
    fun cameraScreenOpensTheCameraAndStopsAtTheLicence() {
        lateinit var fixture: CameraFixture
        stopKoin() // the app's container (MyApplication) gives way to this screen's fixtures
        startKoin {
            modules(module {
                viewModel { fixture.createViewModel(it.get()) }
            })
        }
        val controller = Robolectric.buildActivity(HostActivity::class.java).create()
        fixture = CameraFixture(controller.get())

        assertThrows(UninitializedPropertyAccessException::class.java) { controller.start() }

        val fragment = controller.get().supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
        val view = fragment.requireView()
        listOf(R.id.cameraRecordButton, R.id.cameraSwitchButton, R.id.cameraFlashButton, R.id.cameraSpeedButton,
            R.id.cameraGalleryButton, R.id.cameraCloseButton).forEach {
            assertEquals(View.VISIBLE, view.findViewById<View>(it).visibility)
        }
        assertFalse(view.findViewById<View>(R.id.cameraDoneButton).isEnabled)
        assertTrue(fixture.helperCalls.contains("setMicEnabled(true)"))
        assertEquals(
            "init(${Size(720, 1280)},PERF_C3_MEDIUM,FRONT)",
            fixture.helperCalls.single { it.startsWith("init") }
        )

        view.findViewById<View>(R.id.cameraGalleryButton).performClick()
        view.findViewById<View>(R.id.cameraCloseButton).performClick()
        assertEquals(listOf("gallery", "close"), controller.get().events)
    }

    companion object {
        private const val CONTAINER_ID = 0x7f0f1234
    }
}
