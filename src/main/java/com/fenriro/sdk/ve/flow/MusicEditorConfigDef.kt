/*
 * Loads the music editor configuration from an assets file named by the configMusicEditorFileName
 * binding. It follows the camera config loader's pattern. A missing file aborts creation with an
 * IllegalStateException, while malformed JSON logs a warning and yields a default
 * MusicEditorConfig. No cross-check against other settings is made.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.util.Log
import java.io.IOException
import org.json.JSONException
import unnamed.MusicEditorConfig
import unnamed.MusicEditorConfigParser
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object MusicEditorConfigDef :
    Function2<Scope, ParametersHolder, MusicEditorConfig> {

    override fun invoke(scope: Scope, params: ParametersHolder): MusicEditorConfig {
        return try {
            val context = scope.get<Context>()
            val configFileName = scope.get<String>(named("configMusicEditorFileName"))
            MusicEditorConfigParser.parse(context.assets.open(configFileName))
        } catch (e: IOException) {
            Log.e(
                "FlowEditorModule",
                """
                Cannot open music editor config file!
                Please make sure that music editor config file exists!
                """,
                e
            )
            // The IOException is logged above but not chained as the cause of this exception.
            throw IllegalStateException("Please make sure music editor config file is in assets!")
        } catch (e: JSONException) {
            val message = """
                Cannot parse timeline editor file! Please make sure music editor config if valid!
                """
            Log.w("FlowEditorModule", message, e)
            // Default values keep the music editor usable when the JSON cannot be parsed.
            MusicEditorConfig()
        }
    }
}
