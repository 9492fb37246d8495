/*
 * Supplies the constant String videoeditor.json, ignoring both the scope and the parameters passed
 * in.
 */
package unnamed

internal object VideoEditorConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "videoeditor.json"
    }
}
