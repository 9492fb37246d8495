/*
 * Creates a FfmpegExecutor from the application object that Koin's androidApplication extension
 * returns for this scope; the parameters are not used.
 */
package unnamed

import org.koin.android.ext.koin.androidApplication

internal object FfmpegExecutorProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, FfmpegExecutor> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): FfmpegExecutor {
        val ctx = scope.androidApplication()
        return FfmpegExecutor(ctx)
    }
}
