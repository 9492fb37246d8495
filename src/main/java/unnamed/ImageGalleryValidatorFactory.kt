/*
 * Builds an ImageGalleryValidator from the scope's default Context and returns it as a
 * ContextFactory, the type CoverImageViewModel requests under a qualifier.
 */
package unnamed

import android.content.Context

internal object ImageGalleryValidatorFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ContextFactory> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): ContextFactory {
        return ImageGalleryValidator(
            scope.get<Context>(
                Context::class,
                null,
                null,
            )
        )
    }
}
