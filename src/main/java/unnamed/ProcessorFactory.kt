/*
 * Builds a Processor around the MediaExecutor resolved from the scope, which is the type
 * GpProvider creates from the application object.
 */
package unnamed

internal object ProcessorFactory :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, Processor> {
    override operator fun invoke(
        `$this$factory`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): Processor {
        val ffmpegExecutor: MediaExecutor =
            `$this$factory`.get<MediaExecutor>(MediaExecutor::class,
                null,
                null)
        return Processor(ffmpegExecutor)
    }
}
