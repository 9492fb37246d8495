/*
 * Supplies the constant String camera.json; nothing from the scope or the parameters can change
 * it.
 */
package unnamed

internal object CameraConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "camera.json"
    }
}
