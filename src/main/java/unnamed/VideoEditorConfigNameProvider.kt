/*
 * Supplies the constant String videoeditor.json, ignoring both the scope and the parameters passed
 * in.
 */
package unnamed

internal object VideoEditorConfigNameProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): kotlin.String {
        return "videoeditor.json"
    }
}
