/*
 * Returns the ContentResolver of the scope's default Context; the Context is looked up once each
 * time invoke runs, and no parameters are used.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context

internal object ContentResolverProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, ContentResolver> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): ContentResolver {
        return scope.get<Context>(
            Context::class,
            null,
            null,
        ).contentResolver
    }
}
