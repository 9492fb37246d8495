/*
 * Loads the camera configuration from an assets file whose name comes from the scope, then checks
 * it against the editor configuration before returning it. A missing or unreadable file is fatal.
 * Malformed JSON only logs a warning and falls back to a default CameraConfig, so the validation
 * below also runs on the defaults.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.util.Log
import java.io.IOException
import org.json.JSONException
import unnamed.CameraConfig
import unnamed.CameraConfigParser
import unnamed.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object CameraConfigDef : Function2<Scope, ParametersHolder, CameraConfig> {

    override fun invoke(scope: Scope, params: ParametersHolder): CameraConfig {
        val cameraConfig = try {
            val context = scope.get<Context>()
            val configCameraFileName = scope.get<String>(named("configCameraFileName"))
            // An IOException from opening the asset or from the parser lands in the first catch.
            CameraConfigParser.parse(context.assets.open(configCameraFileName))
        } catch (e: IOException) {
            Log.e(
                "FlowEditorModule",
                """
                Cannot open camera config file!
                Please make sure that camera config file exists!
                """,
                e
            )
            // Creation fails here instead of going on without a config; the IOException is logged
            // but not attached as this exception's cause.
            throw IllegalStateException("Please make sure camera config file is in assets!")
        } catch (e: JSONException) {
            val message = """
                Cannot parse config file! Please make sure camera config if valid!
                """
            Log.w("FlowEditorModule", message, e)
            // Useful in case when user made issue in json.
            CameraConfig()
        }

        // validate config
        val editorConfig = scope.get<EditorConfig>()

        // This is only checked when trimming recorded video is enabled. For example, a
        // minChunkVideoDuration of 1000 with trimmerMinSourceVideoDurationMs of 2000 throws, while
        // equal or larger chunk durations pass.
        if (editorConfig.supportsTrimRecordedVideo &&
            cameraConfig.minRecordedChunkVideoDurationMs < editorConfig.trimmerMinSourceVideoDurationMs
        ) {
            throw IllegalArgumentException(
                "Please use the same durations for minChunkVideoDuration " +
                        "and trimmerMinSourceVideoDurationMs " +
                        "to use correctly feature trimmer after camera"
            )
        }

        return cameraConfig
    }

}
