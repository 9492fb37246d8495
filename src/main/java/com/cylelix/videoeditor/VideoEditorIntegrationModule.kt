/*
 * The app's hooks into the video editor SDK: what the editor does with an exported video
 * (ExportResultHandler hands it back to the caller) and where it picks a music track
 * (IntentResultHandler opens the app's sound screen). Loaded last by FenriroSdkBootstrap, so these
 * replace the SDK's defaults.
 */
package com.cylelix.videoeditor

import com.fenriro.sdk.ve.flow.FlowActionHandler
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import unnamed.ExportResultHandler
import unnamed.HostedComponent
import unnamed.IntentResultHandler

class VideoEditorIntegrationModule {
    val module: Module = module(override = true) {
        factory<FlowActionHandler> { ExportResultHandler() }
        single<HostedComponent<*, *>>(named("musicTrackProvider")) { IntentResultHandler() }
    }
}
