package com.cylelix.videoeditor

import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.ve.flow.FlowActionHandler
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.robolectric.RobolectricTestRunner
import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import unnamed.AlertDialogHost
import unnamed.AnimationViewProvider
import unnamed.ExportStorage
import unnamed.GlideImageLoader
import unnamed.ImageLoader
import unnamed.ProgressModule

/** The editor's container, started as the app starts it, builds what each editor screen asks it for. */
@RunWith(RobolectricTestRunner::class)
class EditorContainerTest {
    private lateinit var koin: Koin

    @Before
    fun start() {
        stopKoin()
        koin = FenriroSdkBootstrap.initDependencies(RuntimeEnvironment.getApplication()).koin
    }

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun startsAsTheAppStartsItAndBuildsTheCreationFlowAndItsHelpers() {
        val app = RuntimeEnvironment.getApplication()
        assertNotNull(koin.get<VideoCreationViewModel>())
        assertNotNull(koin.get<FlowActionHandler>())
        assertNotNull(koin.get<AlertDialogHost>())
        assertNotNull(koin.get<ImageLoader> { parametersOf(app) })
        assertNotNull(koin.get<GlideImageLoader> { parametersOf(app) })
        assertNotNull(koin.get<AnimationViewProvider>(named("thumbAnimationView")))
    }

    @Test
    fun singlesAreSharedAndViewModelsAreNew() {
        assertSame(koin.get<ExportStorage>(), koin.get<ExportStorage>())
        assertNotSame(koin.get<VideoCreationViewModel>(), koin.get<VideoCreationViewModel>())
        FenriroSdkBootstrap.initialize()
    }

    @Test
    fun aLicenceWithAnalyticsGetsTheReporterOnTheAppsSenderAttachedWhenTheContainerStarts() {
        // what a licence that collects analytics gives, set up here alone
        val licence = EditorLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
        val reporter = ProgressModule::class.java.getDeclaredField("reporter").apply { isAccessible = true }
        val mutex = EditorLicenseManager::class.java.getDeclaredField("mutex").apply { isAccessible = true }.get(null) as Mutex
        licence.set(null, EditorLicense("test", EditorLicense.LicenseType.COMMERCIAL, true, null,
            true, emptySet(), null, true, true, true, true, true))
        reporter.set(ProgressModule, null)
        try {
            // the check waits until the token that comes with the licence is bound
            runBlocking { mutex.lock() }
            stopKoin()
            FenriroSdkBootstrap.initDependencies(RuntimeEnvironment.getApplication()).koin
                .loadModules(listOf(module { single(named("fenriroToken")) { "test" } }))
            mutex.unlock()
            val deadline = System.currentTimeMillis() + 5000
            while (reporter.get(ProgressModule) == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
            assertEquals("FenriroAnalyticsReporter", reporter.get(ProgressModule)?.javaClass?.simpleName)
            // the reporter hands its events to the app's sender, not to the flow's no-op sink
            val sender = reporter.get(ProgressModule).javaClass.getDeclaredField("sender").apply { isAccessible = true }
            assertEquals("FenriroAnalyticsSender", sender.get(reporter.get(ProgressModule)).javaClass.simpleName)
        } finally {
            reporter.set(ProgressModule, null)
            licence.set(null, null)
        }
    }
}
