/*
 * Supplies the constant String camera.json; nothing from the scope or the parameters can change
 * it.
 */
package unnamed

internal object CameraConfigNameProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): kotlin.String {
        return "camera.json"
    }
}
