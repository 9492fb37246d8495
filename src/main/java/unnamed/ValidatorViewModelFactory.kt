/*
 * Creates a CoverImageViewModel whose six constructor arguments all come from the scope. Five of
 * them use the unqualified default definition of their type.
 */
package unnamed

import android.content.Context

internal object ValidatorViewModelFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, CoverImageViewModel> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): CoverImageViewModel {
        // Every get runs before construction, so a missing definition for any of the six types
        // stops the view model from being built. The ContextFactory is looked up under
        // imageDataValidator, so it must be registered under that exact name to be used here.
        return CoverImageViewModel(
            context = scope.get<Context>(Context::class,
                null,
                null),
            maskRendererFactory = scope.get<ExportProfile>(ExportProfile::class,
                null,
                null),
            sessionHelper = scope.get<ExportStorage>(ExportStorage::class,
                null,
                null),
            exportParamsHolder = scope.get<ExportParamsHolder>(ExportParamsHolder::class,
                null,
                null),
            mediaDataGalleryValidator = scope.get<ContextFactory>(ContextFactory::class,
                org.koin.core.qualifier.named("imageDataValidator"),
                null),
            actionHandler = scope.get<ViewActions>(ViewActions::class,
                null,
                null)
        )
    }
}
