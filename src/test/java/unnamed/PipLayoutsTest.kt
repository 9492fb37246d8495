package unnamed

import android.graphics.Rect
import android.os.Looper
import android.util.Size
import android.view.View
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The picture-in-picture layouts the camera offers (PipLayoutSource): the split layout puts the
 * camera and the second video in opposite halves, swaps them, and fits or fills the video's half.
 */
@RunWith(RobolectricTestRunner::class)
class PipLayoutsTest {

    private val screen = Size(1080, 2400)
    private val texture = Size(1080, 1920)

    private fun DrawPlan.rectOf(layer: Layer): Rect =
        specs.single { it.layer == layer }.resolver(screen, texture)!!.rect

    @Test
    fun splitLayoutSwapsAndFitsTheHalves() {
        val layouts = PipLayoutSource(RuntimeEnvironment.getApplication()).provideLayouts(screen, screen)
        assertEquals(4, layouts.size)
        val split = layouts.first()
        assertEquals(setOf(ModeAction.SwapVertical, ModeAction.Fit, ModeAction.Fill), split.getActions())

        // A portrait texture fills the full width of its half (1080x1920 centred in 1080x1200).
        val plan = split.createDrawPlan()
        assertEquals(Rect(0, -360, 1080, 1560), plan.rectOf(Layer.CAMERA))
        assertEquals(Rect(0, 840, 1080, 2760), plan.rectOf(Layer.EXTRA))

        // The plan reads the layout's state when it runs: a swap moves both layers.
        split.withAction(ModeAction.SwapVertical)
        assertEquals(Rect(0, 840, 1080, 2760), plan.rectOf(Layer.CAMERA))
        assertEquals(Rect(0, -360, 1080, 1560), plan.rectOf(Layer.EXTRA))

        // Fit shrinks the second video to the half's height (675x1200, centred), the camera keeps filling.
        split.withAction(ModeAction.Fit)
        assertEquals(Rect(202, 0, 878, 1200), plan.rectOf(Layer.EXTRA))
        assertEquals(Rect(0, 840, 1080, 2760), plan.rectOf(Layer.CAMERA))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** On the PiP sheet, a tap on the Swap tile swaps the halves of the selected layout. */
    @Test
    fun swapTileOnTheSheetSwapsTheHalves() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fixture = CameraFixture(activity, pipLayouts = PipLayoutSource(activity))
        lateinit var cameraViewModel: CameraViewModel
        stopKoin()
        startKoin {
            modules(module {
                viewModel { fixture.createViewModel().also { cameraViewModel = it } }
                factory<ViewActions> { DefaultViewActions() }
            })
        }
        val sheet = PipSettingsFragment.create().apply { show(activity.supportFragmentManager, "pip") }
        shadowOf(Looper.getMainLooper()).idle()
        val plan = cameraViewModel.getSettingsItemsLiveData().value!!.first().item.createDrawPlan()
        val extra = plan.rectOf(Layer.EXTRA)

        val tiles = sheet.requireView().findViewById<RecyclerView>(R.id.secondaryRecyclerView)
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        tiles.layout(0, 0, 1080, 300)
        tiles.children.single { it.tag == ModeAction.SwapVertical }.performClick()
        assertEquals(extra, plan.rectOf(Layer.CAMERA))
    }
}
