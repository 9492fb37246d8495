package com.cylelix.videoeditor

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.util.Size
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.cylelix.shortvideoapp.BuildConfig
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.ui.ExportDataSource
import com.fenriro.sdk.veui.ui.ExportMusicParams
import com.fenriro.sdk.veui.ui.ExportTaskParams
import com.google.firebase.database.FirebaseDatabase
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
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.robolectric.RobolectricTestRunner
import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import unnamed.AlertDialogHost
import unnamed.AnimationViewProvider
import unnamed.ExportData
import unnamed.ExportStorage
import unnamed.GlideImageLoader
import unnamed.ImageLoader
import unnamed.ProgressModule
import unnamed.Timeline
import unnamed.VideoList
import unnamed.VideoRecord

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
    fun aLicenceWithAnalyticsSendsTheEditorsEventsWithTheTokenTheAppReads() {
        // what a licence that collects analytics gives, set up here alone
        val licence = EditorLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
        val mutex = EditorLicenseManager::class.java.getDeclaredField("mutex").apply { isAccessible = true }.get(null) as Mutex
        licence.set(null, EditorLicense("test", EditorLicense.LicenseType.COMMERCIAL, true, null,
            true, emptySet(), null, true, true, true, true, true))
        ProgressModule.field("reporter", null)
        // a made-up token where the app reads it: the token database the setting names
        val token = FirebaseDatabase.getInstance(BuildConfig.TOKEN_DATABASE_URL).reference.child("fenriroToken")
        token.setValue("made-up-token")
        try {
            // the licence comes with the token, so the check waits until the token is in
            runBlocking { mutex.lock() }
            stopKoin()
            koin = FenriroSdkBootstrap.initDependencies(RuntimeEnvironment.getApplication()).koin
            shadowOf(Looper.getMainLooper()).idle()
            mutex.unlock()
            val reports = { ShadowLog.getLogsForTag("FenriroAnalyticsReporter").map { it.msg.substringBefore(" -") } }
            val deadline = System.currentTimeMillis() + 5000
            while (reports().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
            // the creation screen reports its opening, an export its end
            val home = Robolectric.buildActivity(Activity::class.java).setup().get()
            FenriroSdkBootstrap.startVideoCreation(home, null)
            Robolectric.buildActivity(VideoCreationActivity::class.java, shadowOf(home).nextStartedActivity).create()
            val clips = VideoList(listOf(VideoRecord(1000, 1f, Uri.parse("file:///clips/a.mp4"))))
            runBlocking { koin.get<ExportDataSource>().exportVideos(ExportTaskParams(ExportData(0, clips), Timeline(),
                ExportMusicParams(emptyList(), 1f), coverUri = Uri.EMPTY, coverFrameSize = Size(720, 1280), singleSlideshowSourcePath = null)).await() }
            // (the containers other tests started here keep their token listeners: each reports its own init)
            assertEquals(listOf("Report: init", "Report: present", "Report: export"), reports().distinct())
            // the reporter hands them to the app's sender, built with the token (which its lazy licence manager takes)
            val sender = ProgressModule.field("reporter")!!.field("sender")!!
            assertEquals("FenriroAnalyticsSender", sender.javaClass.simpleName)
            val create = sender.field("licenseManagerLazy")!!.field("initializer")!!
            assertEquals("made-up-token", create.field(create.javaClass.declaredFields.single().name))
        } finally {
            token.setValue(null)
            ProgressModule.field("reporter", null)
            licence.set(null, null)
        }
    }

    private fun Any.field(name: String, vararg set: Any?): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }
        .let { if (set.isEmpty()) it.get(this) else it.set(this, set[0]) }
}
