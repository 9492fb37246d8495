/*
 * Supplies the constant String object_editor.json, independent of the scope and the parameters.
 */
package unnamed

internal object ObjectEditorConfigNameProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): kotlin.String {
        return "object_editor.json"
    }
}
