/*
 * Supplies the constant String music_editor.json; the scope and parameters are ignored, so it
 * cannot vary per call.
 */
package unnamed

internal object MusicEditorConfigNameProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): kotlin.String {
        return "music_editor.json"
    }
}
