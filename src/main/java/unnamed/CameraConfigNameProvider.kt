/*
 * Supplies the constant String camera.json; nothing from the scope or the parameters can change
 * it.
 */
package unnamed

internal object CameraConfigNameProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, kotlin.String> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): kotlin.String {
        return "camera.json"
    }
}
