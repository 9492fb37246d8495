/*
 * Creates a MediaExecutor from the application object that Koin's androidApplication extension
 * returns for this scope; the parameters are not used.
 */
package unnamed

import org.koin.android.ext.koin.androidApplication

internal object GpProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, MediaExecutor> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): MediaExecutor {
        val ctx = `$this$single`.androidApplication()
        return MediaExecutor(ctx)
    }
}
