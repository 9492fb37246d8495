/*
 * Supplies the constant String object_editor.json, independent of the scope and the parameters.
 */
package unnamed

internal object ObjectEditorConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "object_editor.json"
    }
}
