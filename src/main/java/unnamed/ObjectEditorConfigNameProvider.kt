/*
 * Supplies the constant String object_editor.json, independent of the scope and the parameters.
 */
package unnamed

internal object ObjectEditorConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "object_editor.json"
    }
}
