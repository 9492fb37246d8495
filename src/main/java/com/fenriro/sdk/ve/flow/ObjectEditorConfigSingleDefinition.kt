/*
 * Loads the ObjectEditorConfig by opening an asset file whose name is resolved from the scope and
 * parsing it with ObjectEditorConfigParser. A file that cannot be opened is fatal, while malformed
 * JSON falls back to a default config.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.util.Log
import java.io.IOException
import kotlin.jvm.internal.Lambda
import org.json.JSONException
import unnamed.ObjectEditorConfig
import unnamed.ObjectEditorConfigParser
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.nameFromStringAlt

internal object ObjectEditorConfigSingleDefinition : Lambda<ObjectEditorConfig>(2),
    Function2<Scope, ParametersHolder, ObjectEditorConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ObjectEditorConfig {
        return try {
            val context: Context = scope.get()
            // The asset name is the string bound under configObjectEditorFileName; an IOException
            // from open lands in the first catch.
            val input = context.assets.open(scope.get(nameFromStringAlt("configObjectEditorFileName")))
            ObjectEditorConfigParser.parse(input)
        } catch (e: IOException) {
            Log.e(
                TAG,
                "\n                Cannot open object editor config file!\n                Please make sure that music editor config file exists!\n                ",
                e
            )
            // error throws IllegalStateException, so no config is produced when the file cannot be
            // opened.
            error("Please make sure object editor config file is in assets!")
        } catch (e: JSONException) {
            Log.w(
                TAG,
                "\n                Cannot parse object editor file! Please make sure music editor config if valid!\n                ",
                e
            )

            // Parse failures are only logged as a warning and yield a default-constructed config.
            ObjectEditorConfig()
        }
    }

    private const val TAG = "FlowEditorModule"
}
