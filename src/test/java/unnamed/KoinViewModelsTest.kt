/*
 * Starts Koin with the application context and two CounterViewModel definitions, one unnamed and
 * one qualified as named. It then checks how fragmentViewModel resolves them and how the root
 * scope resolves the Android context. The ViewModelHolder a fragment passes decides which store
 * holds the instance, and the qualifier decides which definition builds it. Koin is stopped before
 * and after each test because its context is global.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.error.MissingAndroidContextException
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Fragments get their view models from Koin through the holder they name; scopes resolve the Android context. */
@RunWith(RobolectricTestRunner::class)
class KoinViewModelsTest {
    /**
     * label records which definition built the instance, and the SavedStateHandle comes from
     * Koin's get().
     */
    class CounterViewModel(val label: String, val state: SavedStateHandle) : ViewModel()

    @Before
    fun start() {
        /**
         * Stopping first clears any Koin left running, since startKoin fails while a global
         * context already exists.
         */
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                viewModel { CounterViewModel("plain", get()) }
                viewModel(nameFromString("named")) { CounterViewModel("named", get()) }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun fragmentsShareTheViewModelOfTheOwnerTheyNameAndQualifiersPickTheDefinition() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = Fragment()
        val second = Fragment()
        activity.supportFragmentManager.beginTransaction().add(first, "a").add(second, "b").commitNow()

        val fromFirst = first.fragmentViewModel(null, null, { ViewModelHolder.create(activity, activity) }, CounterViewModel::class, null)
        val fromSecond = second.fragmentViewModel(null, null, { ViewModelHolder.create(activity, activity) }, CounterViewModel::class, null)
        val own = second.fragmentViewModel(null, null, { ViewModelHolder.create(second, second) }, CounterViewModel::class, null)
        val named = first.fragmentViewModel(nameFromString("named"), null, { ViewModelHolder.create(activity, activity) }, CounterViewModel::class, null)

        // Both fragments name the activity as owner, so they share one instance. The second
        // fragment, named as its own owner, gets another.
        assertSame(fromFirst, fromSecond)
        assertNotSame(fromFirst, own)
        assertEquals("plain", fromFirst.label)
        assertEquals("named", named.label)
        // The named qualifier builds from the other definition and is stored apart from the
        // unnamed one in the same owner.
        assertNotSame(fromFirst, named)
    }

    @Test
    @OptIn(KoinInternalApi::class)
    fun scopesResolveTheAndroidContextOrSayItIsMissing() {
        val root = GlobalContext.get().scopeRegistry.rootScope
        assertSame(RuntimeEnvironment.getApplication(), root.resolveApplication())
        assertTrue(root.resolveContext() is Application)

        stopKoin()
        // A Koin started without androidContext has no Context to resolve, so the root scope
        // throws.
        val bare = startKoin { }.koin.scopeRegistry.rootScope
        val error = runCatching { bare.resolveContext() }.exceptionOrNull()
        assertTrue(error is MissingAndroidContextException)
        assertEquals("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.", error!!.message)
    }
}
