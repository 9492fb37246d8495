/*
 * Builds the EditorConfig by parsing a JSON file from the app assets, whose file name is resolved
 * from the scope under the "configVideoEditorFileName" qualifier. A missing or unreadable file is
 * fatal, while malformed content only logs a warning and falls back to a default EditorConfig.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import android.content.Context
import android.util.Log
import java.io.IOException
import org.json.JSONException

internal object VideoEditorConfigDefinition: Function2<Scope, ParametersHolder, EditorConfig> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): EditorConfig =
        try {
            VideoEditorConfigParser.parse(
                scope.get<Context>(clazz = Context::class).assets.open(
                    scope.get(
                        clazz = String::class,
                        qualifier = nameFromStringAlt(name = "configVideoEditorFileName"),
                    ),
                ),
            )
        } catch (e: IOException) {
            Log.w(
                "EditorModule",
                """
                Cannot open video editor config file!
                Please make sure that video editor config file exists!
                """,
            )
            // An unopenable file is rethrown as IllegalStateException, so resolution fails instead
            // of yielding a config.
            throw IllegalStateException("Plase make sure video editor config file is in assets!")
        } catch (e: JSONException) {
            Log.w(
                "EditorModule",
                """
                Cannot parse video editor config file!
                Please make sure video editor config if valid!
                """,
            )
            EditorConfig()
        }
}
