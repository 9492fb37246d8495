/*
 * Sets up the video editor SDK. initDependencies builds its dependency container from the
 * Application and a fixed list of modules. initialize resolves the editor's session storage from
 * the started container and releases it, and startVideoCreation opens the editor screen. initialize depends on
 * that container already existing.
 */
package com.cylelix.videoeditor

import android.app.Application
import android.content.Context
import com.cylelix.shortvideoapp.R
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.error.DefinitionOverrideException
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.core.error.MissingPropertyException
import org.koin.core.logger.Level
import unnamed.AppModules
import unnamed.ArEffectsModuleHolder
import unnamed.KoinModuleHolder
import unnamed.TrackData
import unnamed.VideoEditorModule
import unnamed.CameraUIType
import unnamed.ExportStorage

object FenriroSdkBootstrap : KoinComponent {

    @JvmStatic
    @OptIn(KoinInternalApi::class)
    fun initialize() {
        // resolved lazily from the root scope of the started container
        val editorComponent: ExportStorage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getKoin().scopeRegistry.rootScope.get(ExportStorage::class, null, null)
        }
        // Reading the lazy value here forces the lookup at once, so the delay lasts only until
        // this line.
        editorComponent.release()
    }

    @JvmStatic
    @Throws(KoinAppAlreadyStartedException::class, DefinitionOverrideException::class, MissingPropertyException::class)
    fun initDependencies(application: Application): KoinApplication = startKoin {
        androidLogger(Level.NONE)
        androidContext(application)
        modules(
            KoinModuleHolder().module,
            ArEffectsModuleHolder().module,
            VideoEditorModule.create(),
            AppModules().module,
            VideoEditorIntegrationModule().module
        )
    }

    /** Launch Fenriro video editor screen */
    @JvmStatic
    fun startVideoCreation(context: Context, trackData: TrackData?) {
        // trackData may be null and is passed through unchanged, together with the
        // VideoCreationTheme style.
        context.startActivity(
            VideoCreationActivity.createIntent(
                context,
                null,
                trackData,
                R.style.VideoCreationTheme,
                CameraUIType.TYPE_2
            )
        )
    }
}
