/*
 * Builds a FfmpegEqualizer around the FfmpegExecutor resolved from the scope, which is the type
 * FfmpegExecutorProvider creates from the application object.
 */
package unnamed

internal object ProcessorFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, FfmpegEqualizer> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): FfmpegEqualizer {
        val ffmpegExecutor: FfmpegExecutor =
            scope.get<FfmpegExecutor>(FfmpegExecutor::class,
                null,
                null)
        return FfmpegEqualizer(ffmpegExecutor)
    }
}
