/*
 * The app's hooks into the video editor SDK: what the editor does with an exported video
 * (ExportResultHandler hands it back to the caller, and PublishVideoActivity opens with it under
 * the same extra) and where it picks a music track
 * (IntentResultHandler opens the app's sound screen), and the licence token (its TokenProvider,
 * created at start, reads it from the token database and hands it to the licence; fenriroToken is
 * the token it holds when asked). Loaded last by FenriroSdkBootstrap, so these
 * replace the SDK's defaults.
 */
package com.cylelix.videoeditor

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.cylelix.shortvideoapp.BuildConfig
import com.cylelix.shortvideoapp.ui.activity.PublishVideoActivity
import com.fenriro.sdk.ve.flow.FlowActionHandler
import com.fenriro.sdk.veui.ui.ExportResult
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import unnamed.ExportResultHandler
import unnamed.HostedComponent
import unnamed.IntentResultHandler
import unnamed.TokenProvider
import unnamed.TokenSource

class VideoEditorIntegrationModule {
    val module: Module = module(override = true) {
        factory<FlowActionHandler> {
            object : FlowActionHandler by ExportResultHandler() {
                override fun navigateTo(activity: AppCompatActivity, success: ExportResult.Success) {
                    activity.startActivity(Intent(activity, PublishVideoActivity::class.java)
                            .putExtra("EXTRA_EXPORTED_SUCCESS", success))
                    doAction(activity, success)
                }
            }
        }
        single<HostedComponent<*, *>>(named("musicTrackProvider")) { IntentResultHandler() }
        single<TokenSource>(createdAtStart = true) { TokenProvider(BuildConfig.TOKEN_DATABASE_URL, "") }
        factory(named("fenriroToken")) { get<TokenSource>().token }
    }
}
