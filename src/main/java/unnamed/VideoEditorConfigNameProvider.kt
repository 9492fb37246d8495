/*
 * Supplies the constant String videoeditor.json, ignoring both the scope and the parameters passed
 * in.
 */
package unnamed

internal object VideoEditorConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "videoeditor.json"
    }
}
