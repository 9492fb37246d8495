/*
 * Supplies the constant String music_editor.json; the scope and parameters are ignored, so it
 * cannot vary per call.
 */
package unnamed

internal object MusicEditorConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "music_editor.json"
    }
}
