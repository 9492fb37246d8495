package com.cylelix.videoeditor

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.ve.flow.FlowActionHandler
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import unnamed.AlertDialogHost
import unnamed.AnimationViewProvider
import unnamed.CameraViewModel
import unnamed.DraftsViewModel
import unnamed.EditorViewModel
import unnamed.ExportStorage
import unnamed.GalleryPagerViewModel
import unnamed.GlideImageLoader
import unnamed.ImageLoader
import unnamed.MusicEditorViewModel
import unnamed.ObjectEffectEditorViewModel
import unnamed.TimelineViewProvider
import unnamed.VideoTrimmerViewModel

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
    fun buildsTheViewModelsAndHelpersOfTheEditorScreens() {
        val app = RuntimeEnvironment.getApplication()
        assertNotNull(koin.get<VideoCreationViewModel>())
        assertNotNull(koin.get<CameraViewModel> { parametersOf(Uri.EMPTY) })
        assertNotNull(koin.get<VideoTrimmerViewModel>())
        assertNotNull(koin.get<EditorViewModel>())
        assertNotNull(koin.get<MusicEditorViewModel>())
        assertNotNull(koin.get<ObjectEffectEditorViewModel>())
        assertNotNull(koin.get<GalleryPagerViewModel>())
        assertNotNull(koin.get<DraftsViewModel>())
        assertNotNull(koin.get<FlowActionHandler>())
        assertNotNull(koin.get<AlertDialogHost>())
        assertNotNull(koin.get<ImageLoader> { parametersOf(app) })
        assertNotNull(koin.get<GlideImageLoader> { parametersOf(app) })
        assertNotNull(koin.get<AnimationViewProvider>(named("thumbAnimationView")))
        assertNotNull(koin.get<TimelineViewProvider>(named("musicEffectTimelineViewProvider")))
        assertNotNull(koin.get<TimelineViewProvider>(named("objectEffectTimelineViewProvider")))
    }

    @Test
    fun singlesAreSharedAndViewModelsAreNew() {
        assertSame(koin.get<ExportStorage>(), koin.get<ExportStorage>())
        assertNotSame(koin.get<EditorViewModel>(), koin.get<EditorViewModel>())
        FenriroSdkBootstrap.initialize()
    }
}
