/*
 * Returns the ContentResolver of the scope's default Context; the Context is looked up once each
 * time invoke runs, and no parameters are used.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context

internal object ContentResolverProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, ContentResolver> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): ContentResolver {
        return `$this$single`.get<Context>(
            Context::class,
            null,
            null,
        ).contentResolver
    }
}
