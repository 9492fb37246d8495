/*
 * Supplies the ExportProfile as an EffectPlayerSessionFactory whose resolutionProvider is resolved
 * from the scope by class.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object CoreDependencyWrapperDefinition : Function2<Scope, ParametersHolder, ExportProfile> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = VideoEditorModule.ListenerImpl(
        effectPlayerProvider = scope.get(com.fenriro.sdk.core.ResolutionProvider::class),
    )
}
