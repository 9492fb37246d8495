/*
 * Builds a FfmpegEqualizer around the FfmpegExecutor resolved from the scope, which is the type
 * FfmpegExecutorProvider creates from the application object.
 */
package unnamed

internal object ProcessorFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, FfmpegEqualizer> {
    override operator fun invoke(
        `$this$factory`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): FfmpegEqualizer {
        val ffmpegExecutor: FfmpegExecutor =
            `$this$factory`.get<FfmpegExecutor>(FfmpegExecutor::class,
                null,
                null)
        return FfmpegEqualizer(ffmpegExecutor)
    }
}
