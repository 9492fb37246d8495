/*
 * Checks the text-on-mask editor end to end under Robolectric, with the camera SDK replaced by a
 * recording proxy. A CameraArEffectHandler is built from that proxy, a fixed effects repository
 * and an unconfined dispatcher. Koin is then restarted with a two-colour palette and a view-model
 * factory bound to that handler. The test types into the editor, signals it twice and expects
 * exactly one text call to reach the recorder.
 */
package unnamed

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.commitNow
import androidx.lifecycle.MutableLiveData
import com.fenriro.android.sdk.camera.CameraRecorder
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.Result
import com.fenriro.sdk.veui.ui.ColorProvider
import com.fenriro.sdk.veui.ui.widget.AutoSizeEditText
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The text-on-mask screen: the typed text goes with its colour onto the camera's current effect. */
@RunWith(RobolectricTestRunner::class)
class TextOnMaskFragmentTest {

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme must be set before super.onCreate for the inflated views to pick up its
            // attributes.
            setTheme(com.cylelix.shortvideoapp.R.style.VideoCreationTheme)
            super.onCreate(savedInstanceState)
        }
    }

    /** The palette the text screens get from the SDK's container. */
    private object Palette : ColorProvider {
        override val palette = listOf(com.cylelix.shortvideoapp.R.color.white, com.cylelix.shortvideoapp.R.color.black)
        override val defaultColor = com.cylelix.shortvideoapp.R.color.white
        override fun resolveColor(themeAttr: Int, deepTheme: Boolean) =
            if (themeAttr == palette[0]) palette[1] else palette[0]
    }

    /**
     * Each proxied call is stored as name(arg1,arg2,...), or name() with no arguments.
     */
    private val recorderCalls = mutableListOf<String>()

    /** The camera SDK: records what it is asked to do. */
    private val recorder = Proxy.newProxyInstance(
        CameraRecorder::class.java.classLoader, arrayOf(CameraRecorder::class.java)
    ) { _, method, args ->
        recorderCalls.add(method.name + (args?.joinToString(",", "(", ")") ?: "()"))
        // A dynamic proxy that returns null from a method with a primitive return type throws
        // NullPointerException, so booleans, ints and longs get false or zero.
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            else -> null
        }
    } as CameraRecorder

    private val effects = object : ArEffectsRepository {
        override fun getEffectsLiveData() = MutableLiveData<Result<List<ArEffect>>>()
        override suspend fun getEffects(): Result<List<ArEffect>> = Result.Success(emptyList())
        override suspend fun getEffectData(effect: ArEffect): Result<ArEffect> = Result.Success(effect)
        override suspend fun prepareInitialEffects() = Unit
    }

    @After
    fun tearDown() {
        // Koin is stopped after each test, because startKoin fails while a container is already
        // running.
        stopKoin()
    }

    @Test
    fun typedTextGoesOntoTheCurrentEffectWhenTheEditorCloses() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Dispatchers.Unconfined runs the handler's coroutines in the calling thread, so their
        // effects are visible when the test checks. The ModelSource proxy answers every call with
        // null.
        val handler = CameraArEffectHandler(
            activity, recorder, null, null, effects, Dispatchers.Unconfined,
            object : NameProvider { override fun getNames() = emptyList<String>() },
            Proxy.newProxyInstance(ModelSource::class.java.classLoader, arrayOf(ModelSource::class.java)) { _, _, _ -> null } as ModelSource
        )
        stopKoin() // the app's container (MyApplication) gives way to this screen's fixtures
        startKoin {
            modules(module {
                single<ColorProvider> { Palette }
                // factory builds a new view model for each injection, all sharing the one handler,
                // with two colours per palette page.
                factory { TextOnMaskViewModel(CameraConfig(textOnMaskColorCountOnPage = 2), handler) }
            })
        }
        val fragment = TextOnMaskFragment.newInstance()
        activity.supportFragmentManager.commitNow { add(android.R.id.content, fragment, "TextOnMaskFragment") }
        // The looper is idled to run the work the fragment posts while starting, and the calls
        // that work makes are cleared next. Only calls caused by the edit are then counted.
        shadowOf(Looper.getMainLooper()).idle()
        recorderCalls.clear()

        fragment.requireView().findViewById<AutoSizeEditText>(R.id.editorTextInputText).setText("Hello")
        // The activity tells the editor about the back press.
        fragment.ensureShown()
        // Two calls must still give exactly one addVideo, so the repeated signal must not send the
        // text again.
        fragment.ensureShown()

        // ContextCompat.getColor turns the resource into an ARGB int, so the recorder must receive
        // the resolved colour, not the resource id.
        val white = ContextCompat.getColor(activity, com.cylelix.shortvideoapp.R.color.white)
        val textCalls = recorderCalls.filter { it.startsWith("addVideo(") }
        assertEquals(1, textCalls.size)
        // The text and its colour must be the last two arguments of the call.
        assertEquals(true, textCalls[0].endsWith(",Hello,$white)"))
    }
}
